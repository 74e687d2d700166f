package com.telvevel.commsetup.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * List stored as a map keyed 0..size-1. Each map call is atomic on its own, but shifting spans
 * several calls.
 */
public class ConcurrentArrayList<V> implements Iterable<V>{
	private final ConcurrentHashMap<Integer, V> map = new ConcurrentHashMap<Integer, V>();
	
	/**
	 * Only add(V) appends to this. Positional add, remove and replace leave it unchanged, and
	 * clear empties it.
	 */
	private final AtomicReference<String> joined = new AtomicReference<String>("");
	
	/**Returns true if all keys are present in order (keys start at 0 and work up without skipping a number)*/
	private boolean verifyIntegrity(){
		for(int i = 0; i < map.size(); i++){
			if(map.get(i) == null) return false;
		}
		
		return true;
	}
	
	public void add(V o){
		// The key is the current size, e.g. with 3 items the new one goes in at key 3.
		map.put(map.size(), o);
		joined.set(joined.get() + o.toString());
	}

	public void add(int position, V o){
		// Shifts from the end so nothing is overwritten, e.g. inserting at 1 into [a,b,c] writes
		// key 3=c, then key 2=b, then key 1=o.
		for(int i = map.size(); i > position; i--){
			map.put(i, map.get(i - 1));
		}
		
		map.put(position, o);
		
		if(!verifyIntegrity()) throw new IllegalStateException("ConcurrentArrayList integrity check failed");
	}
	
	/**Removes all objects from the list that are not in the specified list*/
	public void retainAll(List<V> list){
		// Walks from the end, so a removal shifts down only items that have already been checked.
		for(int i = map.size() - 1; i >= 0; i--){
			if(!list.contains(map.get(i))) remove(i);
		}
		
		if(!verifyIntegrity()) throw new IllegalStateException("ConcurrentArrayList integrity check failed");
	}
	
	/**Removes the first copy of the specified object in the list*/
	public boolean remove(V o){
		for(int i = 0; i < map.size(); i++){
			if(map.get(i).equals(o)){
				int j;
				// After the loop j equals size-1, the key that now holds a duplicate.
				for(j = i; j < map.size() - 1; j++){
					//shift the following items down
					map.replace(j, map.get(j + 1));
				}
				
				//remove last item
				map.remove(j);
				
				if(!verifyIntegrity()) throw new IllegalStateException("ConcurrentArrayList integrity check failed");
				
				return true;
			}
		}
		
		return false;
	}
	
	/**Removes the object at the specified position and returns the old value*/
	public V remove(int position){
		V retVal = map.get(position);
		
		for(int i = position; i < map.size() - 1; i++){
			map.replace(i, map.get(i + 1));
		}
		
		map.remove(map.size() - 1);
		
		if(!verifyIntegrity()) throw new IllegalStateException("ConcurrentArrayList integrity check failed");
		
		return retVal;
	}
	
	/**Replaces the object in the specified position and returns the old value*/
	public V replace(int position, V o){
		// Replaces only an existing key and never inserts. Returns null when the position is
		// absent.
		return map.replace(position, o);
	}
	
	/**Returns true if the list contains the specified object*/
	public boolean contains(V o){
		return map.values().contains(o);
	}
	
	/**Gets the object at the specified position*/
	public V get(int position){
		return map.get(position);
	}
	
	/**Gets a single string with each object passed to add(V) appended in the order it was added*/
	public String get(){
		return joined.get();
	}
	
	/**Returns the position of the first copy of the specified object, or -1 if it is not in the list*/
	public int getPosition(V o){
		for(int i = 0; i < map.size(); i++){
			if(map.get(i).equals(o)) return i;
		}
		
		return -1;
	}
	
	public Collection<V> values(){
		return map.values();
	}
	
	public int size(){
		return map.values().size();
	}
	
	public void clear(){
		map.clear();
		joined.set("");
	}
	
	@Override
	public Iterator<V> iterator() {
		return new Iterator<V>(){
			private int pos;
			private V element;

			@Override
			public boolean hasNext() {
				if(pos < ConcurrentArrayList.this.size()) return true;
				
				return false;
			}

			@Override
			public V next() {
				// Past the end this returns null rather than throwing NoSuchElementException.
				element = ConcurrentArrayList.this.get(pos++);
				
				return element;
			}

			@Override
			public void remove() {
				if(element == null) throw new IllegalStateException("next() must  be called before attempting to remove an item");
				
				ConcurrentArrayList.this.remove(pos - 1);
				// The following items shifted down by one, so pos steps back to keep the next
				// element.
				pos--;
				element = null;
			}
			
		};
	}
	
	@Override
	public boolean equals(Object o){
		if(!(o instanceof ConcurrentArrayList)) return false;
		if(this == o) return true;
		
		ConcurrentArrayList<?> c = (ConcurrentArrayList)o;
		
		if(this.size() != c.size()) return false;
		
		for(int i = 0; i < c.size(); i++){
			// Equality is by position and element, so order matters.
			if(!this.get(i).equals(c.get(i))) return false;
		}
		
		return true;
	}
	
	public int hashCode(){
		return map.hashCode();
	}
	
}
