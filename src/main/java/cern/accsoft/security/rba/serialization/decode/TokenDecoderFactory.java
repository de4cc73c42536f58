/*
 * Maps each token format to a shared decoder instance, registered when the class loads; the
 * combined and test formats wrap a text decoder. Lookups and replacements go through a concurrent
 * map, so setDecoder changes what later getDecoder calls return for that format.
 */
package cern.accsoft.security.rba.serialization.decode;

import cern.accsoft.security.rba.TokenFormat;
import cern.accsoft.security.rba.spi.serialization.decode.BinaryTokenDecoder;
import cern.accsoft.security.rba.spi.serialization.decode.CombinedTokenDecoderDecorator;
import cern.accsoft.security.rba.spi.serialization.decode.TestTokenDecoderDecorator;
import cern.accsoft.security.rba.spi.serialization.decode.TextTokenDecoder;

import java.util.concurrent.ConcurrentHashMap;

public class TokenDecoderFactory {
	
	private static ConcurrentHashMap<TokenFormat, TokenDecoder> decoders = new ConcurrentHashMap<TokenFormat, TokenDecoder>();
	
	static {
		decoders.put(TokenFormat.BINARY, new BinaryTokenDecoder());
		decoders.put(TokenFormat.TEXT, new TextTokenDecoder());
		decoders.put(TokenFormat.COMBINED, new CombinedTokenDecoderDecorator(new TextTokenDecoder()));
		decoders.put(TokenFormat.TEST, new TestTokenDecoderDecorator(new TextTokenDecoder()));
	}
	
	/**
	 * Returns null for a format with no registered decoder.
	 */
	public static TokenDecoder getDecoder(TokenFormat format) {
		return decoders.get(format);
	}
	
	public static void setDecoder(TokenFormat format, TokenDecoder decoder) {
		decoders.put(format, decoder);
	}
}
