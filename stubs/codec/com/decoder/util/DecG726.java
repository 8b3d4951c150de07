package com.decoder.util;

/*
 * Stand-in for the camera vendor's native G.726 decoder, which is not available here.
 * It decodes nothing: the data is taken as 16-bit PCM and passed through unchanged.
 */
public class DecG726 {

	public static int g726_dec_state_create(byte law, byte rate){
		return 0;
	}

	public static int g726_decode(byte[] in, int len, byte[] out, long[] outLen){
		// A G.726 decoder gives more PCM bytes than it reads; this copy gives exactly as many.
		int n = Math.min(len, out.length);
		System.arraycopy(in, 0, out, 0, n);
		outLen[0] = n;
		return n;
	}
}
