// Stand-in for AndEngine TexturePacker extension's TexturePackLoader: parses the TexturePacker XML with SAX.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import android.content.res.AssetManager;

public class TexturePackLoader {
	private final TextureManager mTextureManager;
	private final String mAssetBasePath;

	public TexturePackLoader(final TextureManager pTextureManager, final String pAssetBasePath) {
		mTextureManager = pTextureManager;
		mAssetBasePath = pAssetBasePath;
	}

	public TexturePack loadFromAsset(final AssetManager pAssetManager, final String pAssetPath) throws TexturePackParseException {
		final TexturePackTextureRegionLibrary library = new TexturePackTextureRegionLibrary();
		final ITexture[] texture = new ITexture[1];
		final DefaultHandler handler = new DefaultHandler() {
			@Override
			public void startElement(final String pUri, final String pLocalName, final String pQualifiedName, final Attributes pAttributes) throws SAXException {
				if (pQualifiedName.equals("texture")) {
					final String file = mAssetBasePath + required(pAttributes, "file");
					try {
						texture[0] = new BitmapTexture(mTextureManager, new IInputStreamOpener() {
							@Override
							public InputStream open() throws IOException {
								return pAssetManager.open(file);
							}
						});
					} catch (final IOException e) {
						throw new TexturePackParseException(e);
					}
				} else if (pQualifiedName.equals("textureregion")) {
					if (texture[0] == null) {
						throw new TexturePackParseException("<textureregion> outside <texture>");
					}
					library.add(new TexturePackerTextureRegion(texture[0], integer(pAttributes, "x"), integer(pAttributes, "y"),
							integer(pAttributes, "width"), integer(pAttributes, "height"), integer(pAttributes, "id"),
							required(pAttributes, "src"), Boolean.parseBoolean(pAttributes.getValue("rotated"))));
				}
			}
		};
		try (InputStream in = pAssetManager.open(mAssetBasePath + pAssetPath)) {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} catch (final TexturePackParseException e) {
			throw e;
		} catch (final SAXException | IOException | ParserConfigurationException e) {
			throw new TexturePackParseException(e);
		}
		if (texture[0] == null) {
			throw new TexturePackParseException("No <texture> in " + pAssetPath);
		}
		return new TexturePack(texture[0], library);
	}

	private static String required(final Attributes pAttributes, final String pName) throws TexturePackParseException {
		final String value = pAttributes.getValue(pName);
		if (value == null) {
			throw new TexturePackParseException("Missing attribute '" + pName + "'");
		}
		return value;
	}

	private static int integer(final Attributes pAttributes, final String pName) throws TexturePackParseException {
		try {
			return Integer.parseInt(required(pAttributes, pName));
		} catch (final NumberFormatException e) {
			throw new TexturePackParseException(e);
		}
	}
}
