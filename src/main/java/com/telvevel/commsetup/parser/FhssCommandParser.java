/*
 * Abstract parser type that declares no members and inherits everything from CommandParser.
 */
package com.telvevel.commsetup.parser;

public abstract class FhssCommandParser extends CommandParser {

}
