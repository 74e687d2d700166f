/*
 * Loads the program's shared images, icons, fonts and colours once, into a single instance created
 * when the class initialises, and exposes them as public fields reached through getInstance.
 * Images come from classpath resources under /res. Fonts are created from TrueType streams and
 * registered with the local graphics environment, and colours are parsed from hex strings. All
 * loading sits in one try block, so the first failure prints a stack trace and leaves the failing
 * field and every later field null.
 */
package res;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class Res {
	
	/**
	 * Built during class initialisation, so every caller shares one loaded set of resources.
	 */
	private static final Res res = new Res();
	
	public static Res getInstance() {
		return res;
	}
	
	/**
	 * Typed as Image, although ImageIO.read returns a BufferedImage.
	 */
	public Image app_icon;
	
	public BufferedImage headerLogo;
	
	public BufferedImage riceLakeLogo;
	
	public BufferedImage ic_question;
	public BufferedImage ic_info;
	public BufferedImage ic_warning;
	public BufferedImage ic_error;
	
	/**
	 * These are set only if font creation succeeds, and each is registered so it can also be
	 * looked up by its family name.
	 */
	public Font fjallaOne;
	public Font archivo;
	public Font roboto;
	
	public Color greyLight1;
	public Color greyLight2;
	public Color greyLight3;
	public Color greyDark1;
	public Color greyDark2;
	public Color red;
	
	public Color whiteText;
	
	public ImageIcon chkboxUnchecked;
	public ImageIcon chkboxHover;
	public ImageIcon chkboxPressed;
	public ImageIcon chkboxChecked;
	public ImageIcon chkboxCheckedHover;
	public ImageIcon chkboxCheckedPressed;
	
	public ImageIcon windowCloseNeutral;
	public ImageIcon windowCloseHover;
	public ImageIcon windowClosePressed;
	public ImageIcon windowMinimizeNeutral;
	public ImageIcon windowMinimizeHover;
	public ImageIcon windowMinimizePressed;
	
	private Res() {
		try {
			this.app_icon = ImageIO.read(getClass().getResource("/res/FAVICON_MSI_CommSetupmdpi_2.png"));
			this.headerLogo = ImageIO.read(getClass().getResource("/res/msi_logo_small.png"));
			this.riceLakeLogo = ImageIO.read(getClass().getResource("/res/rl_logo.png"));
			this.ic_question = ImageIO.read(getClass().getResource("/res/Question.png"));
			this.ic_info = ImageIO.read(getClass().getResource("/res/Information.png"));
			this.ic_warning = ImageIO.read(getClass().getResource("/res/Warning.png"));
			this.ic_error = ImageIO.read(getClass().getResource("/res/Error.png"));
			// Registration waits until all three fonts are created, so a failure while creating
			// any of them means none are registered.
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			InputStream is = getClass().getResourceAsStream("/res/fjallaoneregular.ttf");
			fjallaOne = Font.createFont(Font.TRUETYPE_FONT, new BufferedInputStream(is));
			// createFont does not close the stream it reads.
			is.close();
			is = getClass().getResourceAsStream("/res/MerriweatherSans-Bold.ttf");
			archivo = Font.createFont(Font.TRUETYPE_FONT, new BufferedInputStream(is));
			is.close();
			is = getClass().getResourceAsStream("/res/Roboto-Regular.ttf");
			roboto = Font.createFont(Font.TRUETYPE_FONT, new BufferedInputStream(is));
			is.close();
			ge.registerFont(fjallaOne);
			ge.registerFont(archivo);
			ge.registerFont(roboto);
			// Color.decode reads the 0x prefix as hexadecimal and packs the six digits into an
			// opaque RGB colour.
			this.greyLight1 = Color.decode("0xe8e8e8");
			this.greyLight2 = Color.decode("0xd9d9d9");
			this.greyLight3 = Color.decode("0xb1b1b1");
			this.greyDark1 = Color.decode("0x484848");
			this.greyDark2 = Color.decode("0x2b2b2b");
			this.red = Color.decode("0xe31837");
			this.whiteText = Color.decode("0xdddddd");
			// ImageIcon dereferences the resource URL, so a missing resource gives a null URL and
			// throws here, which ends the loading.
			this.chkboxUnchecked = new ImageIcon(Res.class.getResource("/res/CheckBox_1stState.png"));
			this.chkboxHover = new ImageIcon(Res.class.getResource("/res/CheckBox_2ndState.png"));
			this.chkboxPressed = new ImageIcon(Res.class.getResource("/res/CheckBox_3rdState.png"));
			this.chkboxChecked = new ImageIcon(Res.class.getResource("/res/CheckBox_4thState.png"));
			this.chkboxCheckedHover = new ImageIcon(Res.class.getResource("/res/CheckBox_5thState.png"));
			this.chkboxCheckedPressed = new ImageIcon(Res.class.getResource("/res/CheckBox_6thState.png"));
			
			this.windowCloseNeutral = new ImageIcon(Res.class.getResource("/res/Close_1stState.png"));
			this.windowCloseHover = new ImageIcon(Res.class.getResource("/res/Close_2ndState.png"));
			this.windowClosePressed = new ImageIcon(Res.class.getResource("/res/Close_3rdState.png"));
			
			this.windowMinimizeNeutral = new ImageIcon(Res.class.getResource("/res/Minimize_1stState.png"));
			this.windowMinimizeHover = new ImageIcon(Res.class.getResource("/res/Minimize_2ndState.png"));
			this.windowMinimizePressed = new ImageIcon(Res.class.getResource("/res/Minimize_3rdState.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
