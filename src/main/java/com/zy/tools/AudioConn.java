/*
 * Plays 8 kHz mono 16-bit PCM through an AudioTrack, fed from a fixed pool of ten AudioDataBuffer
 * slots. addData copies a chunk into a free slot and queues it. The AudioPlayThread started by
 * play takes chunks from the queue in order, writes them to the track and frees their slots. Only
 * chunks whose window matches nWndFocus are kept; play sets that field and stop resets it to 0.
 * The queue is guarded by locking this object, while slot states are read and set without the
 * lock.
 */
package com.zy.tools;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.decoder.util.DecG726;
import com.zy.entity.AudioDataBuffer;

import java.util.LinkedList;
import java.util.List;

//音频播放
public class AudioConn {
	int audiodataSize = 10;
	public AudioDataBuffer[] dataAllSet = new AudioDataBuffer[audiodataSize];
	public boolean bInit = false;
	public AudioTrack m_AudioTrack = null;
	boolean bAudioPlaying=false ;
	
	public AudioConn() {
		
		for (int i=0; i <audiodataSize; i++) {
			dataAllSet[i] = new AudioDataBuffer();
		}
		DecG726.g726_dec_state_create((byte)0, (byte)2);
		
	}
	List<AudioDataBuffer> list=new LinkedList<AudioDataBuffer>();
    /**
     * Returns true and drops the data when nWnd is not the focus window. Returns false when all
     * ten slots are busy or when length exceeds 2048, and in the second case the slot is set free
     * again.
     */
    public boolean addData(int nWnd, char type, byte[] data, int length) {
		if ( nWndFocus != nWnd){
			return true;
		}
		
		AudioDataBuffer SaveData = GetFreeSaveTruct();
		if (SaveData == null) return false; //表示没有了 这里可以释放掉最先的数据
		
		SaveData.nstatus = 1;   //有数据插入 其他地方就不可以读取了
		if (length <= 2048){
			for(int i=0; i < length; i++){
				SaveData.data[i] = data[i];
			}
			SaveData.length = length;
			SaveData.type = type;
			SaveData.nstatus = 2;
			//有数据插入Truct时把真实的Truct指针丢到这里去。
			synchronized(AudioConn.this) {
				list.add(SaveData);
			}
		}
		else {
			SaveData.nstatus = 0;
			return false;
		}
		
		return true;
	}
	//从未用数据中获得 
	public AudioDataBuffer GetFreeSaveTruct()
	{
		// Scans from index 0 and hands out the first slot with status 0, without marking it.
		for(int i=0; i < audiodataSize; i++){
			if(dataAllSet[i].nstatus == 0){
				AudioDataBuffer Buf = dataAllSet[i];
				return Buf;
			}
		}
		return null;
	}
    //从列表中删除
	public AudioDataBuffer RemoveData() {
		synchronized(AudioConn.this) {
			if(list.size() == 0) return null;
			else{
				// The oldest queued chunk comes out first.
				return list.remove(0);
			}
		}
	}
	//删除所有数据
	public void ClearAll() {
		synchronized(AudioConn.this) {
			// Only queued slots are freed; a chunk already taken by the play thread is freed by
			// that thread after its write.
			for (AudioDataBuffer buf : list) buf.nstatus = 0; //标记未用
			list.clear();
		}
	}
	
	public boolean Init() {
		// Once the track exists, repeat calls return at once.
		if (bInit) return bInit;

		int mMinBufSize = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		System.out.println("--audio, mMinBufSize=" + mMinBufSize);
		if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE || mMinBufSize == AudioTrack.ERROR)
			return false;
		
		// 分配AudioTrack空间，8K的采样率，单通道，两倍最小缓冲区
		try{
		m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, mMinBufSize * 2,
				AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException iae){
			iae.printStackTrace();
			return false;
		}
		m_AudioTrack.play();
		bInit = true;
		return bInit;
	}
	public boolean isAudioPlaying(){
		return bAudioPlaying;
	}
	
	public Thread audioThread;
	//只接收焦点窗口的音频数据
	int nWndFocus = 0;		
	public boolean play(int nWnd) {
		boolean bret = true;
		synchronized(AudioConn.this) {
			// The focus window changes even when playback is already running, which switches the
			// source without starting a new thread.
			nWndFocus = nWnd; 
			if (Init() == true){
				bInit = true; 
				if(!bAudioPlaying){
					bAudioPlaying = true;
					audioThread = new Thread(new AudioPlayThread());
					audioThread.start();
					
					if (!bAudioPlaying)
						bret = false;
				}
			}
			else {
				bret = false;
			}
			
			return bret;
		}
		
	}
	//停止播放
	public void stop() {
		synchronized(AudioConn.this) {
			if (bAudioPlaying && audioThread != null){
				// Clearing the flag first also ends the run loop at its next check; the catch
				// absorbs any exception from Thread.stop.
				bAudioPlaying = false;
				try {
					audioThread.stop();
				} catch (Exception e) {
				}
				audioThread = null;
				nWndFocus = 0;
			}
			else {
				bAudioPlaying = false;
			}
			// 释放AudioTrack，下次play时由Init重新创建
			if (bInit) {
				m_AudioTrack.release();
				bInit = false;
			}
		}
	}
		
	public class AudioPlayThread implements Runnable {
		@Override
		public void run() {
			if(!bInit){
				bAudioPlaying = false;
				return;
			}
			else
				m_AudioTrack.play();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				m_AudioTrack.stop();
				e.printStackTrace();
			}
			
			// Polls the queue and sleeps 10 ms whenever it is empty; each chunk's data.length
			// bytes are written to the track before its slot is marked free.
			while (bAudioPlaying) {
				AudioDataBuffer data = RemoveData();
				if (data == null){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				m_AudioTrack.write(data.data, 0, data.length);
				data.nstatus = 0; //标记未用
			}
		}
	}
    
	
}
