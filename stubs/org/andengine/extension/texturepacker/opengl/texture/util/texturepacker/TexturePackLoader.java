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
					final String file = mAssetBasePath + pAttributes.getValue("file");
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
					// Only width, height and src are read, so every region here has no position on
					// the sheet; AndEngine's parser also reads each region's x, y, rotation and
					// trim attributes.
					library.add(new TexturePackerTextureRegion(texture[0], Integer.parseInt(pAttributes.getValue("width")),
							Integer.parseInt(pAttributes.getValue("height")), pAttributes.getValue("src")));
				}
			}
		};
		try (InputStream in = pAssetManager.open(mAssetBasePath + pAssetPath)) {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} catch (final SAXException | IOException | ParserConfigurationException e) {
			throw new TexturePackParseException(e);
		}
		return new TexturePack(texture[0], library);
	}
}
