package com.encoder.util;

/*
 * Stand-in for the camera vendor's native G.726 encoder, which is not available here.
 * It encodes nothing: the 16-bit PCM is passed through unchanged.
 */
public class EncG726 {

	public static int g726_enc_state_create(byte law, byte rate){
		return 0;
	}

	public static int g726_encode(byte[] in, int len, byte[] out, long[] outLen){
		// A G.726 encoder gives fewer bytes than the PCM it reads; this copy gives exactly as
		// many.
		int n = Math.min(len, out.length);
		System.arraycopy(in, 0, out, 0, n);
		outLen[0] = n;
		return n;
	}
}
