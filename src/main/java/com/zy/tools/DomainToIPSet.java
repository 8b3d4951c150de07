/*
 * Talks to a camera's HTTP service over plain TCP sockets. SendStrToServer writes a hand-built
 * request and collects the reply text, which CheckSmarteye scans for keywords and GetIpFromMain
 * scans for a redirect. GetIpFromMain resolves a host name and asks port 80 of that address for
 * its root page; if the reply carries a Location header, it returns the host named there instead
 * of the resolved IP.
 */
package com.zy.tools;

import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;

public class DomainToIPSet {
	String strIp;
	int port;
    Socket socketClient=null;
    byte[] buffer=new byte[1024];
    boolean nPtzStatus=false;
    /**
     * Reads the reply in at most two chunks of up to 1024 bytes: one read after a 1 s pause and,
     * if that read got 100 bytes or fewer, a second read 1.5 s later. Any exception returns "",
     * including a first read of -1, which makes arraycopy throw.
     */
    private String SendStrToServer(String serverIP, int port, String data)
	{
    	Socket socket = null;
    	InputStream is=null;
    	OutputStream os=null;
        try
        {  
          socket= new Socket(serverIP, port);
          os =socket.getOutputStream();
          os.write(data.getBytes());
       	  Thread.sleep(1000);
          is=socket.getInputStream(); 
          byte buf[]=new byte[2048];
          byte b[] = new byte[1024];
          int n = is.read(b);
          int npos=0;				
          System.arraycopy(b, 0, buf,npos,n);
          npos+=n;
          if (n<=100)
          {
             Thread.sleep(1500);
             n = is.read(b);
             if (n > 0) { //对方已关闭连接时read返回-1，保留已收到的数据
                System.arraycopy(b, 0, buf,npos,n);
                npos+=n;
             }
          }
          String strRecv = new String(buf,0,npos); 
         
       	  System.out.println("服务器反馈："+strRecv);
          return strRecv;
        }
        catch(Exception e)
        {e.printStackTrace();}
        finally
        { 
        	// Closes the streams and the socket whether the exchange succeeded or failed.
        	try{if(is!=null) is.close(); if(os!=null) os.close(); if(socket!=null) socket.close(); }catch(Exception e){}; 
        } 
		return "";
	}
	/**
	 * Returns 1 if the reply mentions "smarteye", 2 if it contains "ok" or "OK", and 0 otherwise,
	 * including a failed connection, which yields "".
	 */
	public int CheckSmarteye(char type,String serverIP,int port, String username, String psw)
	{		 
		 // 'B' and 'L' pass the credentials in the query string; other families send HTTP Basic
		 // authorization.
		 if ((type=='B')||(type=='L'))
		  {
			 String data="GET /get_smarteye.cgi?user="+encodeQueryValue(username)+"&pwd="+encodeQueryValue(psw)+" HTTP/1.1\r\n\r\n";
			 String strRet= SendStrToServer(serverIP,port ,data );
			 if(strRet.indexOf("smarteye")>=0) return 1;
			 if((strRet.indexOf("ok")>=0)||(strRet.indexOf("OK")>=0)) return 2;
		  }else
		  {
			  String strAuth=username+":"+psw ;
			  // NO_WRAP keeps the Base64 text free of line breaks, so the header stays on one
			  // line.
			  String sAuth=Base64.encodeToString(strAuth.getBytes(), Base64.NO_WRAP);
			  String data="GET /cgi-bin/hi3510/get_smarteye.cgi HTTP/1.1\r\n"
			+"Accept: */*\r\nAccept-Language: zh-cn\r\nAccept-Encoding: gzip, deflate\r\n"
			+"User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727)\r\n"
			+"Host: "+serverIP+":"+port+"\r\nConnection: Keep-Alive\r\n"
			+"Authorization: Basic "+sAuth+"\r\n\r\n";
			  String strRet= SendStrToServer(serverIP, port ,data );
			  if(strRet.indexOf("smarteye")>=0) return 1;
			  if((strRet.indexOf("ok")>=0)||(strRet.indexOf("OK")>=0)) return 2;
		  }
		  return 0;
	}
	/**
	 * URL-encodes as UTF-8; String.valueOf turns null into the text "null".
	 */
	private static String encodeQueryValue(String value)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}
	public String GetIpFromMain(String strMain)
	{
		String strIp=GetHostToip( strMain);
		// An unchanged result means the input was already an IP literal or could not be resolved,
		// so it is returned as is.
		if (strIp.compareTo(strMain)!=0)
		{		 
			 String data=String.format("GET / HTTP/1.1\r\nAccept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg,"
			  +"application/x-shockwave-flash, application/msword,application/x-ms-application, application/x-ms-xbap,"
			  +"application/vnd.ms-xpsdocument, application/xaml+xml, */*Accept-Language: zh-cn\r\n"
			  +"Accept-Encoding: gzip, deflate\r\n"
			  +"User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727; .NET CLR 3.0.04506.648; .NET CLR 3.5.21022)\r\n"
			  +"Host: "+strMain+"\r\nConnection: Keep-Alive\r\n\r\n");
			 // The request goes to the resolved address with the name in Host; when no host can be
			 // taken from a Location header, the resolved IP is used.
			 String strRet= SendStrToServer(strIp, 80 ,data );
			 String strRetIp= GetendIp( strRet); 
			 if(strRetIp.length()<=0) strRetIp=strIp;
			 strMain=strRetIp;
		}
		return strMain;
	}
	  /**
	   * Returns the address text for strMain, or strMain itself when the lookup fails.
	   */
	  private String GetHostToip(String strMain)  
	    {  
	        InetAddress inet1 = null;  
	        String temp=strMain;
	        try  
	        {  
	            inet1 = InetAddress.getByName(strMain);  
	            System.out.println(inet1);  
	            strMain = inet1.getHostAddress();  
	            System.out.println("IP:" + strMain);  
	        }  
	        catch (Exception e)  
	        {  
	        	strMain=temp;
	        }  
	        return strMain;  
	    }  
	 private String GetendIp(String strSource)
	 {
		int nRet= strSource.indexOf("Location:");
		if (nRet <0) return ""; 
		nRet+=9;
		int nRet2=strSource.indexOf("\r\n",nRet);
		if (nRet2 <0) return ""; 
		String strSub=strSource.substring(nRet,nRet2);
		
	 	 nRet= strSub.indexOf("http://");
			if (nRet <0) return ""; 
		 	nRet+=7;
		 	String strSub2=strSub.substring(nRet);
		 	 nRet2=strSub2.indexOf(":");
			if (nRet2 <0) nRet2=strSub2.length(); 
			if (nRet2 <=0) return ""; 
			return strSub2.substring(0,nRet2);
	 }
}
