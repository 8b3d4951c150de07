package standin;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import h264.com.DecH264;

/**
 * Stand-in for the native H.264 decoder behind h264.com.DecH264, which these machines lack: a
 * Robolectric shadow that hands the decoding on to JCodec and gives packed 24-bit RGB.
 */
@Implements(DecH264.class)
public class ShadowDecH264 {

	static final AtomicInteger handles = new AtomicInteger();
	static final Map<Integer, H264Decoder> decoders = new ConcurrentHashMap<Integer, H264Decoder>();

	@Implementation
	protected static int InitDecoderN() {
		int handle = handles.incrementAndGet();
		decoders.put(handle, new H264Decoder());
		return handle;
	}

	/** Width in outWH[0], height in type[0]; returns the RGB byte count, 0 or less without a picture. */
	@Implementation
	protected static int DecoderNalN(int decNo, byte[] inBuf, int inLen, byte[] outBuf, int[] outWH, int[] type) {
		H264Decoder decoder = decoders.get(decNo);
		if (decoder == null) return -1;
		Picture yuv;
		try {
			yuv = decoder.decodeFrame(ByteBuffer.wrap(inBuf, 0, inLen), Picture.create(1920, 1088, ColorSpace.YUV420J).getData());
		} catch (RuntimeException broken) {
			return -1;
		}
		if (yuv == null) return 0;
		int w = yuv.getCroppedWidth(), h = yuv.getCroppedHeight();
		if (w * h * 3 > outBuf.length) return -1;
		Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
		byte[] px = rgb.getPlaneData(0);
		for (int y = 0; y < h; y++) {
			for (int i = 0; i < w * 3; i++) {
				outBuf[y * w * 3 + i] = (byte) (px[y * yuv.getWidth() * 3 + i] + 128);
			}
		}
		outWH[0] = w;
		type[0] = h;
		return w * h * 3;
	}

	@Implementation
	protected static int UninitDecoderN(int decNo) {
		return decoders.remove(decNo) != null ? 0 : -1;
	}
}
