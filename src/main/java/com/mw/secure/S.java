/*
 * Builds an Apache HttpGet for a URL and adds headers derived from its query string. getHttpGet
 * asks for gzip and passes the query from extractQuery to addEncodedHeaders. addEncodedHeaders
 * picks an iteration count of 2 or 3 and builds a hex salt from the current time.
 * sendSignedHeaders then sends that count and salt together with an iterated MD5 of the query,
 * computed through md5Hex.
 */
package com.mw.secure;

import org.apache.http.client.methods.HttpGet;

import java.math.BigInteger;
import java.security.MessageDigest;

public class S {
	/**
	 * Calculate the md5 sum
	 */
	private static String md5Hex(String inString) {
		String result = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			md.update(inString.getBytes(), 0, inString.length());

			// BigInteger drops leading zero nibbles, so the loop below pads the result back to the
			// full 32 hex digits. If the digest fails, null is returned.
			result = new BigInteger(1, md.digest()).toString(16).toLowerCase();

			while (result.length() < 32) {
				result = "0" + result;
			}

		} catch (Exception shouldNeverHappen) {
		}

		return result;
	}

	/**
	 * The first header is the iteration count followed by the salt. Because the count is always 2
	 * or 3, it is the header's leading digit. The second header is the key hashed that many times,
	 * each round prefixed with the salt.
	 */
	private static void sendSignedHeaders(int iterations,
			HttpGet request, String key, String salt) {
			
		request.addHeader("MWHDR-MWHDR2",(iterations+salt));
		
		String tempKey = key;
		for (int iIterations=0; iIterations<iterations; iIterations++) {
			tempKey = md5Hex(salt + tempKey);
		}
		
		request.addHeader("MWHDR-MWHDR1", tempKey);
	}

	private static void addEncodedHeaders(String query, HttpGet request) {
			
		// The query from extractQuery always includes the '?', so this early return never fires
		// for calls made through getHttpGet.
		if (0==query.length()) {
			return; // No query, nothing to do
		}
		
		long currentTime = System.currentTimeMillis();
		
		// The count is 2 on even milliseconds and 3 on odd ones.
		int iterations = ((int) (currentTime % 2) + 2); 
		
		String currentTimeStr = currentTime + "";
		
		StringBuffer binaryTime = new StringBuffer(56);
		
		// Splits the time string into two-digit chunks, with a final one-digit chunk if its length
		// is odd. Each value from 0 to 99 is written in binary and zero-padded to 8 bits. For
		// example, "17" becomes 10001, then "00010001". The buffer length therefore stays a
		// multiple of 8.
		for(int i=0; ;) {
			int endIdxPlus = 0;
			
			if ( currentTimeStr.length()-i >= 2) {
				endIdxPlus = i+2;
			} else if ( currentTimeStr.length()-i > 0) {
				endIdxPlus = i+1;
			} else {
				break;
			}
			
			String temp = String.format("%08d", 
					Integer.parseInt(Integer.toBinaryString(Integer.parseInt(currentTimeStr.substring(i, endIdxPlus)))));
			binaryTime.append(temp);
			
			i = endIdxPlus;
		}

		StringBuffer mwhdr1Hex = new StringBuffer(12);
		// Reads the bits four at a time as hex digits, so each chunk comes out as its own digits
		// in hex: 17 gives "11". The multiple-of-8 length keeps i+4 within bounds.
		for(int i=0; ;) {
			if ( binaryTime.length()-i > 0) {
				mwhdr1Hex.append(
						String.format("%x", 
								Integer.parseInt(binaryTime.substring(i, i+4),2)
								)
						);
				i += 4;
			} else {
				break;
			}
		}

		sendSignedHeaders(iterations, request, query, mwhdr1Hex.toString());
	}

	private static String extractQuery(String inURL) {
		// Extract query, replacing non-printable characters with spaces
		int idxOfSeparator = inURL.indexOf('?');
		
		if (-1 == idxOfSeparator) {
			return null; // query not found
		}

		// The query keeps the '?' and everything after it. Characters outside the space-to-tilde
		// range, such as a tab, become spaces.
		String query = inURL.substring(idxOfSeparator);
		
		StringBuffer buff = new StringBuffer(query.length());
		for (int i=0; i < query.length(); i++) {
			if (query.charAt(i) >= ' ' && query.charAt(i) <= '~') {
				buff.append(query.charAt(i));
			} else {
				buff.append(' ');
			}
		}
			
		return(buff.toString());
	}

	/**
	 * Signing headers are added only when the URL contains a '?'.
	 */
	public static HttpGet getHttpGet(String url) {
		HttpGet res = new HttpGet(url);

		String query = extractQuery(url);

		
		if (!res.containsHeader("Accept-Encoding")) {
			res.addHeader("Accept-Encoding", "gzip");
		}

		if (null != query) {
			addEncodedHeaders(query, res);
		}

		return res;
	}
}
