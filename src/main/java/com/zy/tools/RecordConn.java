/*
 * Captures 8 kHz mono 16-bit microphone audio on a background thread and hands each read to a
 * listener, G.726-encoding it first in 'H' mode. The constructor builds the AudioRecord.
 * StartRecord picks the read size from the mode and starts RecordThread, and StopRecord clears the
 * running flag and stops the recorder. Start and stop are synchronized on the instance, and inside
 * the loop the read size also serves as the mode flag.
 */
package com.zy.tools;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.encoder.util.EncG726;

public class RecordConn {
		
	/**
	 * Volatile so the loop sees a replaced thread or a cleared flag set by StartRecord or
	 * StopRecord.
	 */
	private volatile Thread recordThread = null;
	private volatile boolean bRecordThreadRuning = false;

	private int nReadByteNum = 0;

	private AudioRecord m_in_rec = null;
	private byte[] m_inReadData = null;
	private boolean bInitG726Enc = false;
	
	private AudioRecordResult audioResult = null;
	
	Activity bindActivity;
	
	public interface AudioRecordResult{
		void AudioRecordData(byte[] readBuf,int nSize);
	}
	
	/**
	 * Encoder output buffer, reused on every read; outG726BufLen[0] receives the encoded byte
	 * count.
	 */
	byte[] outG726Buf = new byte[2048];
	long[] outG726BufLen = new long[1];
		
	public RecordConn(){
		initRecorder();
	}
	
	/**
	 * 启动录制线程
	 * @param type
	 * @param listener
	 */
	public void StartRecord(char type, AudioRecordResult listener){
		synchronized (this) {
			audioResult = listener;
			// Without a recorder (initRecorder failed) no thread is started.
			if (!bRecordThreadRuning && m_in_rec != null) {
				// An unknown type leaves nReadByteNum at its previous value, which is 0 on a fresh
				// instance.
				if (type == 'L'){
					nReadByteNum = 1024;				
				}else if (type == 'B'){
					nReadByteNum = 640;
				}else if (type == 'H') {
					if (!bInitG726Enc) {
						// The encoder state is created once per instance and reused on later
						// starts.
						EncG726.g726_enc_state_create((byte) 0, (byte) 2);
						bInitG726Enc = true;
					}
				     nReadByteNum = 320;
				}
				bRecordThreadRuning = true;
				recordThread = new Thread(new RecordThread());
				recordThread.start();
			}	
		}					
	}
	
	/**
	 * 停止录制线程
	 */
	public void StopRecord(){
		synchronized (this) {
			if (bRecordThreadRuning) {			
				bRecordThreadRuning = false;
				try {
					// Thread.stop throws on newer runtimes. The loop also ends because the flag is
					// cleared.
					recordThread.stop();
				} catch (Exception e) {
				}
				// Stops capture but keeps the AudioRecord, so a later StartRecord can call
				// startRecording on it again.
				m_in_rec.stop(); //释放麦克风
				
			}		
		}	
	}

	class RecordThread implements Runnable{

		@Override
		public void run() {		

			m_in_rec.startRecording();
			boolean bDocode = false;
			int nReadNum;
			// A thread that a later StartRecord has replaced ends here too.
			while (bRecordThreadRuning && recordThread == Thread.currentThread()) {
				// 0 or a negative error code ends the thread, and a new StartRecord may start another.
				nReadNum = m_in_rec.read(m_inReadData, 0, nReadByteNum);
			
				bDocode = nReadNum > 0;
				if (!bDocode) {
					if (recordThread == Thread.currentThread()) bRecordThreadRuning = false;
					break;
				}
				if (audioResult!=null) {
					// 320 bytes is 160 16-bit samples, 20 ms at 8 kHz; only reads in this mode are
					// encoded before delivery.
					if (nReadByteNum == 320) {
							EncG726.g726_encode(m_inReadData, nReadNum, outG726Buf, outG726BufLen);
							audioResult.AudioRecordData(outG726Buf,(int)outG726BufLen[0]);
					}else{
						audioResult.AudioRecordData(m_inReadData,nReadNum);
					}
				}				
			}
		}
		
	}
	/***********************************************************************************************/
	public boolean initRecorder() {
		boolean ret = true;
		//Creat record
		int m_in_buf_size = 0;
		m_in_buf_size = AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
		
		// A negative value is an error from getMinBufferSize; m_in_rec then stays null, so
		// StartRecord starts nothing.
		if (m_in_buf_size < 0) {
			ret = false;
		} 
		else {
			// Raised to at least 1024 so the largest read size, 1024 in 'L' mode, fits in
			// m_inReadData.
			if (m_in_buf_size < 1024) {
				m_in_buf_size = 1024;
			}
			//mic 8000hz 				
			m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC,8000,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,m_in_buf_size);
         	
           	if (m_in_rec == null) {
				ret = false;
			} else {
				m_inReadData = new byte[m_in_buf_size];
			}
		}
		if (ret == false) {
			return false;
		}		
		return true;
	}
}
