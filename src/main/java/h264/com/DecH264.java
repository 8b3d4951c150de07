/*
 * Binds static native H.264 decoder calls to the H264Android library, which the static block loads
 * when the class is initialized.
 */
package h264.com;

/*
 * h.264 C源代码转换java接口
 */
public class DecH264 {

	/*
	 * 初始化h264解码参数
	 */
 public native static int InitDecoderN();
 public native static int DecoderNalN(int decNo, byte[] inBuf, int inLen, byte[] outBuf, int[] outWH ,int type[]);
 public native static int UninitDecoderN(int decNo);
 
 static{
	 System.loadLibrary("H264Android");
 }
 
}
