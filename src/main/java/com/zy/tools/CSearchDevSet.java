/*
 * Discovers cameras on the local network over UDP for four device families, keyed by a type letter
 * ('B', 'C', 'L', 'H'). SeachStart opens a socket for the family, sends the probe built by the
 * inner parser, and posts ReceiveData to a Handler. ReceiveData then collects replies until one
 * second passes with none. Each parsed reply goes to the ICallBackSeach listener through
 * OutSendData, and ShowData marks the end of the search or a failed send. The parser's m_devType
 * is set while the probe is built and selects how replies are read, so a probe must be built
 * before any receive.
 */
package com.zy.tools;

import android.os.Handler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class CSearchDevSet {
	/**
	 * Destination port of the probe; SeachStart overwrites it for each family.
	 */
	int nPort=10000;
	int nLSendPort=8600;
	int nB1SendPort=9002;
	int nB1RcvPort=9003;
	/**
	 * Multicast socket used only by the 'H' family; the other families use SeacHsocket.
	 */
	MulticastSocket SearchDevSock_H=null; 
	DatagramSocket SeacHsocket=null;
	
	// 搜索报文的目的地址（广播地址，H&M系列为多播组），可由系统属性设置
	static String strBroadcastHost=System.getProperty("camera.search.broadcast", "255.255.255.255");
	static String strMulticastGroup=System.getProperty("camera.search.multicast", "239.255.255.250");
	/**
	 * Probe destination; every SeachStart resets it to the broadcast host, and the 'H' family
	 * switches it to the multicast group.
	 */
	String strDistHost=strBroadcastHost;
	BseriesDealData DataDealSet=new BseriesDealData(); 
	ICallBackSeach SeachDevCallBack =null;
	/**
	 * Listener for search results: OutSendData runs once per parsed reply with the family letter,
	 * IP and port, and ShowData runs when the search is over.
	 */
	public interface ICallBackSeach 
	{
	       public void ShowData();
	       public void OutSendData(char devType,String strIp,int nPort);
	}	
	
	
	//设置搜索回调函数
	public void setCallfuc(ICallBackSeach SeachCall) {
	   // A listener must be set before searching, because ShowData and OutSendData are called on
	   // it without a null check.
	   SeachDevCallBack=SeachCall;
	 }
	
	//发送搜索报文
	public int SeachStart(char csType)
	{
		// Shares this lock with ReceiveData, whose loop keeps it until the replies stop.
		synchronized(this)
		{
			try
		    {
				strDistHost=strBroadcastHost;
				 if(null==SeacHsocket||null==SearchDevSock_H )
				 {
				  // 'B' sends to port 10000 from any free local port; 'C' listens on 9003 and
				  // sends to 9002; 'L' both binds and sends on 8600.
				  if(csType=='B')
				  {
				  	nPort=10000;
					SeacHsocket=new DatagramSocket(); 
				  }else if(csType=='C')
				  {
				  	 nPort=nB1SendPort;
				  	 SeacHsocket=new DatagramSocket(nB1RcvPort);
				  }else if (csType=='L')
				  {
				  	 nPort=nLSendPort;
				  	 SeacHsocket=new DatagramSocket(nLSendPort);
				  }else if (csType=='H')
				  {
					   strDistHost=strMulticastGroup;
					   nPort=12109;
					   SearchDevSock_H=new MulticastSocket(12109);
					   InetAddress group =InetAddress.getByName(strMulticastGroup);
					   // A TTL of 32 lets the probe cross up to 32 hops, and setLoopbackMode(true)
					   // asks the system not to deliver it back to this host.
					   SearchDevSock_H.setTimeToLive(32);  
					   SearchDevSock_H.setLoopbackMode(true); 
					   SearchDevSock_H.joinGroup(group); 
				  } 
				 }
			 }
				catch(Exception e)
			 {
				e.printStackTrace();
			 }
			 try
			 {
				  InetAddress serverAddress =InetAddress.getByName(strDistHost);
				  // GetByte also stores csType as m_devType, which ReceiveData and dividData use
				  // to pick the socket and the reply format.
				  byte []btSendData=DataDealSet.GetByte(csType);
				  DatagramPacket dp =new DatagramPacket(btSendData,btSendData.length,serverAddress,nPort);
				  if(null!=dp)
				  {
					   if (csType=='H')
					   {
						   SearchDevSock_H.send(dp);  
					   }else
					   {
						   SeacHsocket.send(dp);
					   } 
					   // The receive loop runs later on the Handler's thread, which is the thread
					   // that created this object.
					   handler.post(runnable);   
				  }
			 }
			 catch(Exception e)
			 {
				e.printStackTrace();
				SeachDevCallBack.ShowData(); //发送失败，搜索结束
			 }	
			return 0;	
        }			
	}
	
	private Handler handler=new Handler();
	private Runnable runnable=new Runnable()
	{
		@Override
		public void run()
		{
		  	 ReceiveData();
		}

	};	
	
	public int ReceiveData()
	{
		synchronized(this)
		{
			 byte data[]=new byte[1024]; 
			 DatagramPacket  dpReceive =new DatagramPacket(data,data.length); 
			 try
			 {  
				 // Each receive waits at most 1000 ms. When no reply arrives in time, a
				 // SocketTimeoutException leaves the loop through the catch, which closes the
				 // socket and reports the end of the search.
				 while (true)
				 { 
					 if (DataDealSet.m_devType=='H')
					 {   
						 SearchDevSock_H.setSoTimeout(1000);  
						 SearchDevSock_H.receive(dpReceive);
					 }else
					 {
						 SeacHsocket.setSoTimeout(1000);   
						 SeacHsocket.receive(dpReceive);
					 }  
					 if( dpReceive.getLength()<=0) 
					 { 
						 SeacHsocket.close(); 
						 SeacHsocket=null;
						 SeachDevCallBack.ShowData();
					    break; 
					 } 
					 // dividData fills strOutIp and nOutPort. Replies that are too short are
					 // skipped, while a parse exception ends the loop just as a timeout does.
					 if (DataDealSet.dividData(dpReceive.getData(), dpReceive.getLength()) )
					 {  
					      SeachDevCallBack.OutSendData(DataDealSet.m_devType,DataDealSet.strOutIp,DataDealSet.nOutPort);
					 }
				  } 
			 }
			catch (Exception e)
			{
				 e.printStackTrace();  
				 // Closing and nulling the socket makes the next SeachStart create a fresh one.
				 if (DataDealSet.m_devType=='H')
				 {
			     SearchDevSock_H.close(); 
				 SearchDevSock_H=null;
				 }
				 else
				 {
			     SeacHsocket.close(); 
				 SeacHsocket=null;
				 }
				SeachDevCallBack.ShowData();
			} 
				  
		  return 0;
		}
	}
	/**
	 * Builds probes and parses replies for the family in m_devType; each parsed reply overwrites
	 * strOutIp and nOutPort.
	 */
	class BseriesDealData
	{
	  public char m_devType='B';
	  byte id[]=new byte[13];						//设备标示符
	  byte name[]=new byte[21];                     //设备名称
	  byte ip[]=new byte[4];                        //设备IP 
      byte reserve001[]=new byte[4];
      byte softver[]=new byte[4];                   //软件版本号
      byte appver[]=new byte[4];                   //应用层协议版本号本 
      short port;                     //设备Web服务端口
      byte dhcpflag;                    //设备是否为DHCP获取地址
      String strOutIp;
      int nOutPort;
      int nPort;
      int netmask;
      int gateway;
      int dns;
      
     /**
      * Decodes the bytes as UTF-8; zero bytes become '\0' chars, which the 'L' branch drops by
      * counting only nonzero chars.
      */
     public char[] getChars(byte[] bytes) {
    	 Charset cs = Charset.forName ("UTF-8"); 
    	  ByteBuffer bb = ByteBuffer.allocate (bytes.length); 
    	  bb.put (bytes); 
    	  bb.flip (); 
    	  CharBuffer cb = cs.decode (bb); 
    	 return cb.array();
     }    	 
   	public boolean dividData(byte []bSouce, int nLen)
    {  
   		if(m_devType=='B')
   		{
   			// 'B' replies use fixed offsets: id at 23, name at 36, IPv4 bytes at 57, big-endian
   			// netmask, gateway and dns at 61, 65 and 69, and the port at 85–86.
   			if(nLen<88) return false;
   			//字段值定义
   			byte []ShortBt=new byte[4];
   			System.arraycopy(bSouce,23, id, 0,id.length); 
   			System.arraycopy(bSouce,36, name, 0,name.length);
   			System.arraycopy(bSouce,57, ip, 0,ip.length);
   			
   			System.arraycopy(bSouce,61, ShortBt, 0,ShortBt.length);
   			netmask=bytesToInt(ShortBt, 0 );
   			
   			System.arraycopy(bSouce,65, ShortBt, 0,ShortBt.length);
   			gateway=bytesToInt(ShortBt, 0 );
   			System.arraycopy(bSouce,69, ShortBt, 0,ShortBt.length);
   			dns=bytesToInt(ShortBt, 0 );
   			System.arraycopy(bSouce,73, reserve001, 0,reserve001.length);
   			System.arraycopy(bSouce,77, softver, 0,softver.length);
   			System.arraycopy(bSouce,81, appver, 0,appver.length);
   			 
   			byte []PortData=new byte[2];
   			System.arraycopy(bSouce,85, PortData, 0,PortData.length);
   			// The port is stored high byte first, and swapping it before the little-endian
   			// byteToShort reads it big-endian; e.g. 0x1F 0x90 becomes 0x1F90 = 8080.
   			byte cByte=PortData[0];
   			PortData[0]=PortData[1];
   			PortData[1]=cByte;
   			port=byteToShort(PortData );
   			// Masking with 0xFFFF keeps ports above 32767 positive.
   			nPort=port&0xFFFF;
   			dhcpflag=bSouce[86];
   			strOutIp=String.format("%d.%d.%d.%d", ip[0]&0xFF,ip[1]&0xFF,ip[2]&0xFF,ip[3]&0xFF);
   			nOutPort=nPort;
   			 return true;
   		}else if(m_devType=='C')
		{
			// The whole buffer is decoded, not only nLen bytes. A missing numeric field gives ""
			// and makes parseInt throw, which ends the receive loop.
			String strSource=new String(bSouce);
			int bNoWifi=Integer.parseInt(GetFeilData("CableConnect:", "\r\n",strSource) );
			// Searching for "\r\nIP:" rather than "IP:" keeps the match from landing inside
			// "WiFiIP:".
			if(bNoWifi>0)
			    strOutIp=GetFeilData("\r\nIP:", "\r\n", strSource);
			else
				strOutIp=GetFeilData("WiFiIP:", "\r\n", strSource);
			nOutPort=Integer.parseInt(GetFeilData("Port:", "\r\n",strSource) );
			return true;
		}else if (m_devType=='L')
		{
			// 'L' replies must be at least 324 bytes long; the IP is a zero-padded text field at
			// offset 4, and the port is little-endian at 90–91.
			if(nLen<324) return false;
			byte []szIpAddr=new byte[16];
			System.arraycopy(bSouce,4, szIpAddr, 0,szIpAddr.length); 
			byte []ShortBt=new byte[2];
			System.arraycopy(bSouce,90, ShortBt, 0,ShortBt.length);	
			port=byteToShort(ShortBt);
   			nPort=port&0xFFFF;
   			dhcpflag=bSouce[86];
   			char []strIp=getChars(szIpAddr);
   			int nLen2=0;
   			for (int i=0;i<strIp.length;i++)
   			{
   				if (strIp[i]>0)
   					nLen2++;
   			}
   			strOutIp=String.valueOf(strIp,0,nLen2);
   			strOutIp.trim();
   			nOutPort=nPort;
   			return true;
		}else if (m_devType=='H')
		{
			if(nLen<324) return false;
			// Decodes the full buffer and reads the "IP=" and "Http-Port=" lines; a missing port
			// makes parseInt throw.
			String strSource=String.valueOf(getChars( bSouce));
			strOutIp=GetFeilData("IP=", "\r\n", strSource);
			String strPort=GetFeilData("Http-Port=", "\r\n", strSource);
			nOutPort=Integer.parseInt(strPort);
			return true;
		}
   		return false;
    }
 
   	/**
   	 * Big-endian: 1 becomes {0,0,0,1}.
   	 */
   	public byte[] intToBytes(int num)
   	{
        byte []b=new byte[4]; 
        for(int i=0;i<4;i++)
        { 
            int offset=(b.length-1-i)*8; 
            b[i]=(byte)((num>>>offset)&0xFF); 
        }         
	    return b;  
   		
   	}
	/**
	 * Reads four bytes from offs as big-endian, the inverse of intToBytes; buf must hold offs+4
	 * bytes.
	 */
	public int bytesToInt(byte []buf, int offs)
	{
	    int val = 0; 
	    for( int i=offs; i<offs+4; i++ ) {
	        val = (val << 8) | (buf[i] & 0xFF);
	    }
	    return val;
	}
    /**
     * Little-endian: 0x4844 becomes {0x44, 0x48}.
     */
    public byte[] shortToBytes(short num)
    {
        byte []b=new byte[2]; 
        for(int i=0;i<2;i++)
        { 
            int offset=i*8; 
            b[i]=(byte)((num>>>offset)&0xFF); 
        }       
	    return b; 
    } 
    
    /**
     * Little-endian, the inverse of shortToBytes: {0x90, 0x1F} gives 0x1F90.
     */
    public short byteToShort(byte []b)
    {
        short s0=(short)(b[0]&0xFF);
        short s1=(short)(b[1]&0xFF); 
        s1<<=8; 
        return (short)(s0|s1); 
    }
    /**
     * Stores csType in m_devType before building, so the reply parser follows the last probe
     * built; an unknown letter yields two zero bytes.
     */
    public byte[] GetByte(char csType)
    {
       m_devType=csType; 
       byte[] retbuf;
   		// The 27-byte probe holds "MO_I" at 0–3, a zero opcode at 4–5, zeros up to 14, {4,0,0,0}
   		// at 15, zeros at 19–22 and {0,0,0,1} at 23–26.
   		if(csType=='B')
		{
			retbuf=new byte[27];	
    		String strOPEN="MO_I";
    		byte []opprotol=strOPEN.getBytes();
    		short opcode=0;
    		byte reserve001=0;
    		byte reserve002[]=new byte[8];
    		byte []contextlen= new byte[4];
    		 contextlen[0]=4;
    		int reserve003=0;
    		byte [] nData=new byte[4];
    		  nData[3]=1;
    		System.arraycopy(opprotol, 0, retbuf, 0, opprotol.length);
    		System.arraycopy(shortToBytes(opcode), 0, retbuf, 4, 2);
    		retbuf[7]=reserve001;
    		System.arraycopy(reserve002, 0, retbuf, 7, reserve002.length);
    		System.arraycopy(contextlen, 0, retbuf, 15,contextlen.length);
    		System.arraycopy(intToBytes(reserve003), 0, retbuf, 19,4);
    		System.arraycopy(nData,0, retbuf, 23,4);	
       }else if(csType=='C')
		{
			String strName="IPCamSearch\r\nVersion:1\r\nnSeq:1\r\n";
			retbuf= strName.getBytes();
		}else if(csType=='L')
		{
			// shortToBytes writes the low byte first, so the probe is the four bytes {0x44, 0x48,
			// 0x01, 0x01}.
			short STARTCODE=0x4844;
			short CMD=0x0101;
			retbuf=new byte[4];
       		System.arraycopy(shortToBytes(STARTCODE), 0, retbuf, 0,2);	
       		System.arraycopy(shortToBytes(CMD), 0, retbuf, 2,2);	
		}else if (csType=='H')
		{
			String seachStr="SEARCH * HDS/1.0\r\nCSeq:1\r\nClient-ID:nvmOPxEnYfQRAeLFdsMrpBbnMDbEPiMC\r\n" +
			"Accept-Type:text/HDP\r\nContent-Length:0\r\n\r\n";
			retbuf=seachStr.getBytes(); 
		}else
		{
			retbuf=new byte[2];
		}
        return retbuf;    	
    }
    /**
     * Returns the text between the first strHead and the next strEnd after it, or "" if either is
     * missing; e.g. "Port:81\r\n" with head "Port:" gives "81".
     */
    public String GetFeilData(String strHead,String strEnd,String strSource)
    {
		int nRet;
		int nRet2;			
		nRet=strSource.indexOf(strHead, 0);
		if(nRet<0) return "";
		nRet=nRet+strHead.length();
		nRet2=strSource.indexOf(strEnd, nRet);
		if(nRet2<0) return "";
		return strSource.substring(nRet,nRet2);
    } 
  }

}
