/*
 * Turns a code string into a barcode image through the Barbecue library, optionally rotated, and
 * can save that image as a PNG file. The symbology is not passed in directly: createBarcodeImage
 * resolves its typeName argument through getBarcodeType, which looks in an in-memory override map,
 * then in Settings, then falls back to a default. setBarcodeType writes to both the map and
 * Settings. writeBarcodeToFile builds the image through createBarcodeImage and reports any failure
 * as false. All state is static and shared by every caller, including the last nonzero rotation.
 */
package Tools;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import Control.Settings;
import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeException;
import net.sourceforge.barbecue.BarcodeFactory;
import net.sourceforge.barbecue.BarcodeImageHandler;
import net.sourceforge.barbecue.output.OutputException;

public final class BarcodeGenerator
{

	/**
	 * Holds the last nonzero rotation passed to createBarcodeImage, which overwrites it before
	 * reading it; the starting value of 270 is never read, because a zero rotation skips the
	 * rotation branch.
	 */
	private static int rotation= 270;

	/**
	 * Returns a new list on each call. Every name here has a matching branch in
	 * createBarcodeImage, so a type added to one must be added to the other.
	 */
	public static ArrayList getTypeNames()
	{
		ArrayList<String> typeNames= new ArrayList<>();

		typeNames.add("2 of 5 Standard"	);
		typeNames.add("2 of 5 Interleaved");
		typeNames.add("2 of 7 (Codabar)"	);
		typeNames.add("3 of 9 (Code 39)"	);
		typeNames.add("Bookland EAN-13"	);
		typeNames.add("Codabar"					);
		typeNames.add("Code 128"				);
		typeNames.add("Code 128A"				);
		typeNames.add("Code 128B"				);
		typeNames.add("Code 128C"				);
		typeNames.add("Code 39"					);
		typeNames.add("EAN-128"					);
		typeNames.add("EAN-13"					);
		typeNames.add("Global Trade Item Number (GTIN)");
		typeNames.add("Monarch (Codabar)");
		typeNames.add("NW-7 (Codabar)"	);
		typeNames.add("PDF417"					);
		typeNames.add("PostNet"					);
		typeNames.add("Shipment Identification Number");
		typeNames.add("SCC-14");
		typeNames.add("SSCC-18"					);
		typeNames.add("UCC-128"					);
		typeNames.add("UPC-A");
		typeNames.add("UPC-A Random Weight");
		typeNames.add("USD-3 (Code 39)"	);
		typeNames.add("USD-4 (Codabar)"	);
		typeNames.add("US Postal Service (USPS)");

		return typeNames;
	}

	/**
	 * Returns false when no image could be built or writing it failed; an IOException is also
	 * printed.
	 */
	public static boolean writeBarcodeToFile(String typeName, String code, int rot, File outputFile)
	{
		// Null comes back for a null or blank code, or when no barcode could be built or rendered.
		Image barcodeImage= createBarcodeImage(typeName, code, rot);
		if(barcodeImage == null)
		{
			return false;
		}
		else
		{
			try
			{
				// The cast holds because createBarcodeImage returns either a newly made
				// BufferedImage or the one from BarcodeImageHandler.getImage.
				BufferedImage bufferedImage= (BufferedImage) barcodeImage;
				ImageIO.write(bufferedImage, "png", outputFile);
			}
			catch(IOException e)
			{
				System.err.println("Barcode to disk error: "+e);
				return false;
			}
			return true;
		}
	}

	/**
	 * Types set during this run are kept here and checked before the stored settings, so a new choice takes
	 * effect without rereading the setting.
	 */
	private static HashMap typeOverrides;

	/**
	 * Lookup order is the override map, then Settings, then a default: "BC_EAN" with nothing
	 * stored gives "EAN-13", any other non-empty key gives "Code 128", and a null or empty key
	 * gives null.
	 */
	public static String getBarcodeType(String which)
	{
		if(typeOverrides == null)
		{
			typeOverrides= new HashMap<>();
		}

		String type= (String) typeOverrides.get(which);
		if(type == null)
		{
			type= Settings.getValue(which);
		}

		if(type == null)
		{
			if(which == null || which.isEmpty())
			{
				return null;
			}
			else if(which.equals("BC_EAN"))
			{
				type= "EAN-13";
			}
			else
			{
				type= "Code 128";
			}
		}

		return type;
	}

	public static void setBarcodeType(String which, String type)
	{
		if(typeOverrides == null)
		{
			typeOverrides= new HashMap<>();
		}

		// The map is created lazily in both accessors; storing a null type here makes the next
		// lookup fall through to Settings.
		typeOverrides.put(which, type);
		Settings.put(which, type);
	}

	public static Image createBarcodeImage(String typeName, String barcodeValue, int rotation)
	{
		Image image= null;

		if(barcodeValue == null)
		{
			return null;
		}
		else
		{
			// Surrounding whitespace is dropped before encoding, so " 123 " is encoded as "123",
			// and a value that is only whitespace returns null below.
			barcodeValue= barcodeValue.trim();
		}

		if(barcodeValue.isEmpty())
		{
			return null;
		}

		Barcode bc= null;

		try
		{
			// typeName is treated as a settings key, not a display name: it is replaced by the
			// type stored for it. A key with nothing stored therefore resolves to "Code 128" (or
			// "EAN-13" for "BC_EAN"), and only the resolved name decides the branch below.
			typeName= getBarcodeType(typeName);

			if(typeName == null || typeName.equals(""))
			{
				typeName= "Code 128";
			}

			// A type matching no branch, or "UCC-128" with two characters or fewer, leaves bc
			// null. For UCC-128 the first two characters become the first factory argument and the
			// rest the second, so "01123" splits into "01" and "123".
			if(typeName.equals("2 of 5 Standard"))		bc= BarcodeFactory.createStd2of5(barcodeValue);
			else if(typeName.equals("2 of 5 Interleaved"))	bc= BarcodeFactory.createInt2of5(barcodeValue);
			else if(typeName.equals("2 of 7 (Codabar)"))	bc= BarcodeFactory.create2of7(barcodeValue);
			else if(typeName.equals("3 of 9 (Code 39)"))	bc= BarcodeFactory.create3of9(barcodeValue, false);
			else if(typeName.equals("Bookland EAN-13"))	bc= BarcodeFactory.createBookland(barcodeValue);
			else if(typeName.equals("Codabar"))					bc= BarcodeFactory.createCodabar(barcodeValue);
			else if(typeName.equals("Code 128"))				bc= BarcodeFactory.createCode128(barcodeValue);
			else if(typeName.equals("Code 128A"))				bc= BarcodeFactory.createCode128A(barcodeValue);
			else if(typeName.equals("Code 128B"))				bc= BarcodeFactory.createCode128B(barcodeValue);
			else if(typeName.equals("Code 128C"))				bc= BarcodeFactory.createCode128C(barcodeValue);
			else if(typeName.equals("Code 39"))					bc= BarcodeFactory.createCode39(barcodeValue, false);
			else if(typeName.equals("EAN-128"))					bc= BarcodeFactory.createEAN128(barcodeValue);
			else if(typeName.equals("EAN-13"))
			{
				if(barcodeValue.length() == 13)
				{
					// A 13-character value loses its last character, so "4006381333931" becomes
					// "400638133393"; values of other lengths reach the factory unchanged.
					barcodeValue= barcodeValue.substring(0, 12);
				}
				bc= BarcodeFactory.createEAN13(barcodeValue);
			}
			else if(typeName.equals("Global Trade Item Number (GTIN)"))	bc= BarcodeFactory.createGlobalTradeItemNumber(barcodeValue);
			else if(typeName.equals("Monarch (Codabar)"))	bc= BarcodeFactory.createMonarch(barcodeValue);
			else if(typeName.equals("NW-7 (Codabar)"))		bc= BarcodeFactory.createNW7(barcodeValue);
			else if(typeName.equals("PDF417"))					bc= BarcodeFactory.createPDF417(barcodeValue);
			else if(typeName.equals("PostNet"))					bc= BarcodeFactory.createPostNet(barcodeValue);
			else if(typeName.equals("Shipment Identification Number"))	bc= BarcodeFactory.createShipmentIdentificationNumber(barcodeValue);
			else if(typeName.equals("SCC-14"))					bc= BarcodeFactory.createSCC14ShippingCode(barcodeValue);
			else if(typeName.equals("SSCC-18"))					bc= BarcodeFactory.createSSCC18(barcodeValue);
			else if(typeName.equals("UCC-128") && barcodeValue.length() > 2)	bc= BarcodeFactory.createUCC128(barcodeValue.substring(0, 2), barcodeValue.substring(2));
			else if(typeName.equals("UPC-A"))					bc= BarcodeFactory.createUPCA(barcodeValue);
			else if(typeName.equals("UPC-A Random Weight"))	bc= BarcodeFactory.createRandomWeightUPCA(barcodeValue);
			else if(typeName.equals("USD-3 (Code 39)"))	bc= BarcodeFactory.createUSD3(barcodeValue, false);
			else if(typeName.equals("USD-4 (Codabar)"))	bc= BarcodeFactory.createUSD4(barcodeValue);
			else if(typeName.equals("US Postal Service (USPS)"))	bc= BarcodeFactory.createUSPS(barcodeValue);
		}
		catch(BarcodeException e)
		{
			// A rejected value only prints a message; bc stays null and the rendering step below
			// still runs.
			System.out.println("Barcode-Exc.: "+e);
		}

		try
		{
			if(rotation != 0)
			{
				BarcodeGenerator.rotation= rotation;

				BufferedImage bufImage= BarcodeImageHandler.getImage(bc);
				BufferedImage nwimg;

				int h;
				int w;
				// For angles other than 0, 180 and 360, h becomes the new width, so the canvas
				// swaps the source's sides: a 200×50 barcode at 270 gets a 50×200 canvas, while at
				// 180 it keeps 200×50.
				if(BarcodeGenerator.rotation != 0 && BarcodeGenerator.rotation != 180 && BarcodeGenerator.rotation != 360)
				{
					h= bufImage.getHeight(null);
					w= bufImage.getWidth(null);
				}
				else
				{
					h= bufImage.getWidth(null);
					w= bufImage.getHeight(null);
				}

				nwimg= new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);

				AffineTransform transform= new AffineTransform();
				transform.rotate(Math.toRadians(BarcodeGenerator.rotation), nwimg.getWidth()/2, nwimg.getHeight()/2);

				AffineTransform translate= new AffineTransform();
				Point2D dest;
				/* Have to translate the image to fix it...the offset is dependent on the
				* rotation angle
				*/
				if(BarcodeGenerator.rotation == 180)
				{
					dest= transform.transform(new Point2D.Double(0, nwimg.getHeight()), null);
				}
				else
				{
					dest= transform.transform(new Point2D.Double(0, 0), null);
				}

				double offset_x;
				double offset_y;
				// Rotating about the canvas centre moves the drawing off the canvas, and the
				// mapped corner gives the shift back. For a 200×50 barcode at 270, the centre is
				// (25,100) and (0,0) maps to (−75,125). Both offsets become −75, and translating
				// by 75 puts the bars in 0..50 by 0..200.
				if(BarcodeGenerator.rotation == 270)
				{
					offset_x= dest.getX();
					offset_y= dest.getX();
				}
				else
				{
					offset_x= dest.getY();
					offset_y= dest.getY();
				}

				translate.translate(-offset_x, -offset_y);
				// preConcatenate applies the translation after the rotation, in canvas
				// coordinates.
				transform.preConcatenate(translate);

				Graphics2D g= (Graphics2D) nwimg.getGraphics();
				g.setTransform(transform);
				g.drawImage(bufImage, 0, 0, null);

				image= nwimg;
			}
			else
			{
				image= BarcodeImageHandler.getImage(bc);
			}
		}
		catch(NullPointerException e)
		{
		}
		catch(OutputException e)
		{
			e.printStackTrace();
		}

		// Null is returned when either exception is caught, including the NullPointerException
		// that is ignored above.
		return image;
	}

}
