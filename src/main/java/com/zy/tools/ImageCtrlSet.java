/*
 * Turns incoming frames for up to four video windows into bitmaps and shows them, either in
 * per-window ImageViews or full screen on a SurfaceView. ShowImageToWnd is the entry point: it
 * updates each window's frame and bit-rate figures and decodes the data, H.264 through DecH264 or
 * encoded images through BitmapFactory. It stores the bitmap in the shared static bmp array, flags
 * the window and posts a Runnable that draws every flagged window. Snapshots take two steps:
 * SnapPic checks external storage and arms bSnap, then that window's next frame is written as a
 * JPEG by SavePic. isExitSD must run before getSDCardSize or SavePic, since it sets the storage
 * paths they use.
 */
package com.zy.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.zy.init.videobuffer;

import h264.com.DecH264;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ImageCtrlSet{

	/**
	 * These are static, so every instance shares the same window views, bitmaps and full-screen
	 * state. The index is the window number, 0 to 3.
	 */
	public static ImageView[] showWndCtrl = new ImageView[4];
	/**
	 * Window shown by showFull; a value outside 0 to 3 makes showFull return without doing
	 * anything.
	 */
	public static int nFocuseNum = 0;
	/**
	 * When true, the runnable draws on fullImg instead of the per-window ImageViews.
	 */
	public static boolean bIsfulWind = false;
	public static Bitmap defaultBmp = null;//默认图片
	public static Bitmap defaultDevBmp = null;
	public static Bitmap defaultNetBmp = null;
	public static SurfaceHolder holder;
	public static SurfaceView fullImg;
	
	public static int[] viewId = new int[4];
	public static Bitmap[] bmp = new Bitmap[4];
	
	int availableSize;
	int[] framePara = new int[4];
	byte[] bmpBuff = null;
	Bitmap bmp1 = null;
	public static int screenW, screenH;
	
	/**
	 * Armed by SnapPic and cleared only after SavePic succeeds for that window's next frame.
	 */
	public boolean[] bSnap = new boolean[4];
	boolean[] bNewFrame = new boolean[4]; //有新图像待显示的窗口
	
	/**
	 * Uptime of each window's previous frame, seeded in the constructor. framNun and codeNum hold
	 * the frame rate and KB/s derived from it.
	 */
	public long[] devtime = new long[4];
	public long[] framNun = new long[4];
	public long[] codeNum = new long[4];
	static public Bitmap bmpIcon;
	int nPlayCount = 0;
	
	/**
	 * One decoder state per window, so each H.264 stream keeps its own handle and output buffers.
	 */
	videobuffer[] decodebuf = new videobuffer[4];

	public static char devtype;
	public static int m_idWnd;
	
	boolean isSDcardExit = false;
	File sdCardFile = null;
	String sdcardStr = null;
	
	public static Canvas canvas;
	public static Paint paint;
	
	/**
	 * Receives the focused window's rates from showFull; it may stay null, in which case nothing
	 * is reported.
	 */
	ICallBackStatus m_outSendStatu = null;
	
	public interface ICallBackStatus{
		void OutSendStatus(String FrameNum,String codeNum);
	}
	
	public ImageCtrlSet() {
		for (int i=0; i<4; i++) {
			devtime[i] = SystemClock.uptimeMillis();
			decodebuf[i] = new videobuffer();
		}
	}
	
	public void SetSendFun(ICallBackStatus fun) {
		m_outSendStatu = fun;
	}
	
	/**
	 * Decodes one H.264 NAL unit for window nbmp into bmp[nbmp]. A handle of 0 or less means there
	 * is no decoder yet, so one is created lazily. When DecoderNalN yields no frame, it recreates
	 * the decoder and returns false, and the window's previous bitmap stays in place.
	 */
	public boolean TranslatByteToBmp_H(byte[] strData,int size,int nbmp){
		if ((decodebuf[nbmp].nHandle<= 0)) {
			decodebuf[nbmp].nHandle = DecH264.InitDecoderN();	
		}
		// The low five bits of the byte after the four-byte start code give the NAL unit type. Any
		// type other than 1 (a non-IDR slice) resets the decoder first, so a new sequence starts
		// from a fresh state.
		int nalu_type = (strData[4] & 0x1F);
		if ((nalu_type!=1)) {
			DecH264.UninitDecoderN(decodebuf[nbmp].nHandle);
			decodebuf[nbmp].nHandle = DecH264.InitDecoderN();
		}
		int nFrameleni = DecH264.DecoderNalN(decodebuf[nbmp].nHandle, strData, size, decodebuf[nbmp].bufOut, decodebuf[nbmp].widthout, decodebuf[nbmp].hightout);
		if (nFrameleni <= 0) {
			DecH264.UninitDecoderN(decodebuf[nbmp].nHandle);
			decodebuf[nbmp].nHandle = DecH264.InitDecoderN();
			return false;
		}else {
			// bufOut holds packed RGB at three bytes per pixel; the decoded width and height come
			// back in slot 0 of the out arrays.
			bmp[nbmp] = MyBitmapFactory.createMyBitmap(decodebuf[nbmp].bufOut, decodebuf[nbmp].widthout[0], decodebuf[nbmp].hightout[0]);
			return true;
		}
	}
	
	/**
	 * type selects how strData is read: 'H' is H.264, 'B' and 'L' are encoded images, and 'S' and
	 * 'R' swap in the device or network placeholder if one is set. Exceptions are caught and
	 * printed, so a bad frame only skips this update.
	 */
	public void ShowImageToWnd(char type,int idWnd,byte[] strData,int size) throws IOException{		
		try {
			devtype = type;
			m_idWnd = idWnd;
			long nNowCount = SystemClock.uptimeMillis();
			nNowCount -= devtime[m_idWnd];
			// Two frames in the same millisecond count as 1 ms apart, so the divisions never see 0.
			nNowCount = Math.max(nNowCount, 1);
			// Example: a 20480-byte frame 100 ms after the previous one gives
			// 20480*1000/(1024*100) = 200 KB/s and 1000/100 = 10 fps. Both use integer division,
			// so gaps over 1000 ms give 0 fps.
			codeNum[m_idWnd] = (size * 1000 / (1024*nNowCount));
			framNun[m_idWnd] = (1000/nNowCount);
			devtime[m_idWnd] = SystemClock.uptimeMillis();
			if (type == 'H') {			
				// The return value is ignored; after a failed decode the window is still flagged
				// and redraws its previous bitmap.
				TranslatByteToBmp_H(strData , size, idWnd);
			}else if (type == 'B') {
				bmp[m_idWnd] = BitmapFactory.decodeByteArray(strData, 0, size);
			}else if (type == 'L') {
				bmp[m_idWnd] = BitmapFactory.decodeByteArray(strData, 0, size);
			}else if (type == 'S') {
				if (defaultDevBmp != null) {
					bmp[m_idWnd] = defaultDevBmp;
				}
				
			}else if (type == 'R') {
				if (defaultNetBmp != null) {
					bmp[m_idWnd] = defaultNetBmp;
				}
			}
			
			// Drawing is deferred to the Handler's thread and is only requested when some view
			// exists to draw on.
			if (showWndCtrl[m_idWnd] != null || fullImg !=null) {
				bNewFrame[idWnd] = true;
				handler.post(runnable);
			}
			
			// The snapshot saves whatever bmp holds now, which may be a placeholder or an earlier
			// frame.
			if (bSnap[idWnd]) {
				if (SavePic(bmp[m_idWnd])) {
					bSnap[idWnd] = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs ImageCtrlSet,
	 * and that thread must have a Looper.
	 */
	final Handler handler = new Handler();   
	//定义一个Runnable线程类
    final Runnable runnable = new Runnable()   
    { 
         @Override 
         public void run() 
         {
             // 显示所有有新图像的窗口，m_idWnd此时可能已被其他窗口的接收线程改写
             for (int nWnd = 0; nWnd < 4; nWnd++) {
                 if (!bNewFrame[nWnd]) continue;
                 bNewFrame[nWnd] = false;
                 // In full-screen mode, each flagged window calls showFull, which always shows
                 // nFocuseNum whatever nWnd is.
                 if(showWndCtrl[nWnd] != null && !bIsfulWind){ 
                     showWndCtrl[nWnd].setBackgroundColor(Color.BLACK);
                     showWndCtrl[nWnd].setImageBitmap(bmp[nWnd]);
                 }
                 else if(fullImg != null && bIsfulWind){ 
                     showFull();
                 }
             }
             
             // On every second run it clears the pending posts and posts itself once more; that
             // run shows only windows that got a frame in between.
             nPlayCount ++;
             if (nPlayCount >= 2) {
            	 nPlayCount = 0;
                 handler.removeCallbacks(runnable);
                 handler.post(runnable);
            }
            
        }
    };
    
    /**
     * Shows the focused window nFocuseNum full screen with its frame and bit rate.
     */
    public void showFull(){
		if (nFocuseNum<0 || nFocuseNum>3) {
			return;
		}
		
		// The reported figures are the rates computed by the last ShowImageToWnd call for the
		// focused window.
		if (m_outSendStatu != null) {
			String strFrame = Long.toString(framNun[nFocuseNum]);
			String strCodec = Long.toString(codeNum[nFocuseNum]);
			m_outSendStatu.OutSendStatus(strFrame, strCodec);
		}
		if (bmp[nFocuseNum] != null) {
			// The frame is set as the SurfaceView's background drawable rather than drawn through
			// holder.
			Drawable drawable = new BitmapDrawable(bmp[nFocuseNum]);
			if (drawable != null) {
				fullImg.setBackgroundDrawable(drawable);	
			}
		}
	}

	/**
	 * Only arms the snapshot, returning true before any file exists. It fails for a window outside
	 * 0 to 3, for unmounted storage, or when there are no free blocks.
	 */
	public boolean SnapPic(int idWnd){
		if (idWnd>3 || idWnd<0) {
			return false;
		}
		if (!isExitSD()) {
			return false;
		}
		// isExitSD has to run first because it sets sdCardFile, which getSDCardSize reads.
		int nSize = getSDCardSize();
		if (nSize <= 0) {
			return false;
		}
		bSnap[idWnd] = true;
		return true;
	}
	/**
	 * The name is second-resolution, so two snapshots in the same second overwrite each other.
	 * Returns false when the picture could not be written, so the next frame tries again.
	 */
	public boolean SavePic(Bitmap bmp) throws IOException{
		// Files go under CaptureImage on the storage root cached by isExitSD, named
		// year-month-day-hour-minute-second.
		SimpleDateFormat formatter   =   new   SimpleDateFormat  ("yyyy-MM-dd-HH-mm-ss");     
		Date curDate  =   new   Date(System.currentTimeMillis());//获取当前时间     
		String   str   =   formatter.format(curDate);     
		
		String SavePath = sdcardStr + "/CaptureImage"; 
		File path=new File(SavePath);
		String outputfile=SavePath + "/" + str + ".jpg";
		File file=new File(outputfile);
		
		if(!path.exists()){
		    path.mkdirs();
		}
		if(!file.exists()){
		    file.createNewFile();
		}
		FileOutputStream fos = null;
		fos = new FileOutputStream(file);
	    if (null != fos) {
	        try {
	            // Saved as JPEG at quality 90; the finally block closes the stream whether or not
	            // compress succeeds.
	            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos)) return false;
	            fos.flush();
	        } finally {
	            fos.close(); 
	        }
	    } 
	    return true;
	}
	
	/**
	 * Counts available blocks, not bytes; SnapPic only checks that the result is positive.
	 */
	public int getSDCardSize() {
		StatFs sf = new StatFs(sdCardFile.getPath());
        //得到可用的block数量   
        availableSize = sf.getAvailableBlocks();  
        //返回SIZE大小   
        return availableSize;  
    }
	
	/**
	 * Besides answering, it caches the storage root in sdCardFile and sdcardStr for getSDCardSize
	 * and SavePic.
	 */
	public boolean isExitSD(){
		//判断SDCard是否存在   
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
        if (sdCardExist)   
        {   
        	//获取根目录   
        	sdCardFile = Environment.getExternalStorageDirectory();
        	sdcardStr = sdCardFile.toString();
        	return true;
        }else {
        	return false;
        }
	}
	
	/**
	 * Returns null when the bytes could not be written.
	 */
	public static File getFileFromBytes(byte[] b, String outputFile) {  
        // Writes b to outputFile, replacing any existing content, and returns that File. A failure
        // while writing or closing nulls the result.
        File ret = null;  
        File file = null;
        BufferedOutputStream stream = null;  
        try {  
        	file = new File(outputFile);
        	FileOutputStream fstream = new FileOutputStream(file); 
            stream = new BufferedOutputStream(fstream);  
            stream.write(b);  
        } catch (Exception e) {  
            e.printStackTrace();  
            file = null;
        } finally {  
            if (stream != null) {  
                try {  
                    stream.close();  
                } catch (IOException e1) {  
                    e1.printStackTrace();  
                    file = null;
                }  
            }  
        }  
        ret = file;
        return ret;  
    }
}
