// Stand-in for AndEngine TexturePacker extension's TexturePackParseException: a checked SAX exception.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception;

import org.xml.sax.SAXException;

public class TexturePackParseException extends SAXException {
	public TexturePackParseException(final Exception pException) {
		super(pException);
	}
}
