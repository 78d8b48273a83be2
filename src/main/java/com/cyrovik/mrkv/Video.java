/*
 * Plays an H.264 video stream in a SurfaceView, either from a network device or from a local file,
 * and lets the user take still captures, record MP4 files, and pick saved JPEGs from a side list
 * for deletion, comparison or analysis. onCreate chooses a layout by screen width and wires up the
 * buttons. In live mode it also starts a listener for capture requests and a key-polling thread,
 * then StartTCP starts the readFile thread after a short delay. readFile rebuilds NAL units from
 * the byte stream through MergeBuffer and the start-code window held in mTrans, and feeds them to
 * MediaCodec. While recording it packs them into an MP4, and on a capture request it decodes the
 * next IDR frame natively into a JPEG. When jpgdevice is 3, native code does the decoding and the
 * JPEG and MP4 work instead. Worker threads post message codes to the UI-thread handler, and every
 * exit path sets exitcapture, closes the server socket and stops decoding before leaving.
 */
package com.cyrovik.mrkv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Activity that owns the decoder, the worker threads and the capture list; much of its state is
 * shared across those threads through plain fields.
 */
public class Video extends Activity {
	
	/**
	 * Runs once when the class loads, so the native libraries are present before any native method
	 * below is called.
	 */
	static
	{
		System.loadLibrary("ffmpeg");  //音视频解码库
		System.loadLibrary("");   //jni动态库，加载顺序放最后	
	}
    private static final String MIME_TYPE = "video/avc";  //decoder io format.
    private static final int VIDEO_WIDTH = 1920;
    private static final int VIDEO_HEIGHT = 1080;
    /**
     * Frames per second used by computePresentationTime; 30 gives about 33333 microseconds between
     * frames.
     */
    private static final int TIME_INTERNAL = 30;  //the frame intervel to display.
    private static final int HEAD_OFFSET = 512;
	
	/**
	 * Loop condition for MP4RecordFile. It is set by the record button and cleared by that button
	 * or by pausevideo.
	 */
	private boolean g_startrecord = false;
	private String g_mp4filename = null;
	private String g_mp4filepath = null;
	private Button videobuttonCapture, videobuttonRec;  //take a photo, record.
	public  ImageButton videoalarm, videoalarmrec;  //alarm
	public  int jpgdevice  = 0;    //device type returned by GetVersion
	int picCount, screen_height, screen_width;
	Bitmap myImg;
	int tmpsize = 0;
	Thread capturethread, readFileThread, batterythread;
	Socket sock1 = null;
	OutputStream os1 = null;
	InputStream is1 = null;
	int connectok = 0;
	private String callname;
	String currentnet = "" ;
	int net = 0, count = 0, countrec = 0;
	/**
	 * Ends the BatteryManage and MyCapture loops; every path that leaves this screen sets it.
	 */
	boolean exitcapture = false;
	public int connectone = 0;
	/**
	 * Taken from the "type" extra: 0 plays the local file in PathFileName, 1 connects to a live
	 * device and starts the capture threads.
	 */
	private int afileflag = 0;
	private String IP;   //connect to ip
	private String PORT;
	public int chans;
	public long chan;
	public int gVideoType = 0;
	public int g_width = 0;
	private ImageAdapter imageAdapter;
	private ListView listView;
	private String PathFileName = "";

	Bitmap bitmap = null;
	Bitmap smallbitmap = null;
	public String mypath, jpgpath;
	public Button delbtn, analysisbtn;
	public Button comparebtn, retbtn;
	public  String[] fileName;
	private int oldPosition = 0;
	public ImageView mypictureView;
	public int totalfile = 0;
	public boolean delconfirm = false;
	public String analysisfile = "";
	public boolean analysisstatus = false;
	private boolean startKey = false;
	/**
	 * Capture state shared by MyCapture, the capture button and readFile: 0 idle, 1 capture on the
	 * next IDR frame, 2 captured and holding. While it is not 0, readFile stops feeding frames to
	 * MediaCodec, so the picture stays on the last frame shown.
	 */
	public static int HideCAP = 0;
	public static int MYCAP    = 0; 	//capture alarm
	/**
	 * Set together with MYCAP by the capture button, so that after a manual capture readFile sets
	 * MYCAP back to 0 and display resumes rather than holding.
	 */
	public static int MANUALCAP= 0; 	//manual capture
	public int g_oil, g_water;
	int mCount = 0;  
	/**
	 * Paths shown in the list; position i here matches position i in the adapter's mData, mCBFlag
	 * and checks, so all of them must be rebuilt together.
	 */
	static public List<String> imagePaths;  
	static public int imagePosition;
	public static String MYCAPFile;  //capture file path
	public int videowidth  = 1920;
	public int videoheight = 1080;
	/**
	 * Sliding window of the last four bytes copied by MergeBuffer, oldest byte highest. It equals
	 * 0x01 exactly when those bytes were 00 00 00 01. The starting value keeps it from matching
	 * until four real bytes have been read.
	 */
	int mTrans = 0x0f0f0f0f;
	
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	
	boolean aflag 		= false;
	boolean bRecord 	= false;
	/**
	 * Written by the UI thread in pausevideo and read by the readFile loop, hence volatile.
	 */
	volatile boolean mflag 		= true;
	boolean isScale 	= true;
	/**
	 * 1 while readFile is running and 0 once it has cleaned up; pausevideo polls it to know when
	 * the stream thread has finished.
	 */
	volatile int stopvideo 		= 0;
	boolean g_needreconnect  = false;
	boolean opencodec 	= false;
	public int playstatus  	= 0;
    ServerSocket server;
    public SurfaceView mSurfaceView;  //decode and show the video stream
    private static String[] PERMISSIONS_STORAGE = { "android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE" };
    
	/**
	 * Writes the bitmap as a JPEG at quality 100. If the file cannot be opened, it returns without
	 * writing anything.
	 */
	private void saveBitmapToJpg(Bitmap bitmap, String fileName) { 
	     //将Bitmap压缩成JPG编码，质量为100;
	     File file = new File(fileName);
	     OutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
	     bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	     try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	     try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	 } 

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread; worker threads reach it through readytoshow.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 41 comes from the capture button or the hardware key for jpgdevice 3. If the
			// name is a .jpg, up to 100 KB of JPEG data is fetched from native code, decoded and
			// re-encoded to MYCAPFile.
			if (msg.what == 41) {
				Log.e("", "Video.MYCAPFile:"+MYCAPFile);
				if(MYCAPFile.contains("jpg")) {
					byte[] videobuffer = new byte[1024 * 100];  //100K
					int numbers = JPG7231uGetJPGData(videobuffer);
					Bitmap bitmap = BitmapFactory.decodeByteArray(videobuffer, 0, numbers);
					saveBitmapToJpg(bitmap,MYCAPFile); 
				}

				// The new file is appended to the shared list, and fresh rebuilds every thumbnail
				// and clears all checkbox selections.
				imagePaths.add(MYCAPFile);
				totalfile = imagePaths.size();
				imageAdapter.fresh();
				initview();
				//let album to call back camera shot.
				Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent2.setData(Uri.fromFile(new File(MYCAPFile)));
				getApplicationContext().sendBroadcast(intent2);	
			}
			// Code 4 comes from readFile after saveToJPG has already written the file, so only the
			// list update and the scan remain.
			if (msg.what == 4) {
				imagePaths.add(MYCAPFile);
				totalfile = imagePaths.size();
				imageAdapter.fresh();
				initview();
				 //让系统回调相册    
				Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);   
				intent2.setData(Uri.fromFile(new File(MYCAPFile)));    
				getApplicationContext().sendBroadcast(intent2);
			}
			if (msg.what == 3) {
				Log.e("", "unlock");
			}
		}
	};

	//update video stream.
    Runnable readFile = new Runnable() {
		@Override
		public void run() {
			// bbuf holds one NAL unit, including its leading 00 00 00 01, while it is being
			// assembled. bread receives raw chunks of 8 KB from the socket, or 4 KB from a file.
			byte[] bbuf  = new byte[800000];
			byte[] bread = new byte[1024 * 8];   //8K
			int    nRead_Len     = 0; 
			byte []        ver    = new byte[32];
			byte [] 	   pps    = new byte[100]; 
			byte [] 	   sps    = new byte[100]; 
			int    cpoffset      = 0;
			int    frameLength   = 0; 
			// The first start code found has only itself in bbuf, so there is no unit to handle
			// yet.
			int    firstframe    = 1;
			// Units are dropped until an SPS (NAL type 7) has been seen, so the decoder and the
			// recorder start from parameter sets.
			int    needsps       = 1;
			int    fpsscount     = 0;
			// Becomes 1 once an SPS has given a valid picture size and the native decoder has been
			// set up for it.
			int    initsize      = 0;
			FileInputStream  fin = null;
			Socket sock          = null;
			InputStream  in      = null;
			OutputStream out     = null;
		    int     r1           = 0;
	        int     videow       = 1920;
	        int     videoh       = 1080;
	        int     spsSize      = 100;
	        int     ppsSize      = 100;
	        boolean startmp4     = false;
	        int     resend       = 0;
	        java.util.Calendar c = null;
	        String  mp4filepath  = null;
	        byte[]  videobuffer  = null;
			// Marked as running before any setup, so that pausevideo waits even if it is called
			// during connect.
			stopvideo = 1;
			try {
				if (aflag) {
					// The device type reported by native code decides between the Java MediaCodec
					// path and the native JPEG path.
					jpgdevice = GetVersion(ver);
					Log.e("", "version:"+ver+"jpgdevice:"+jpgdevice);
					// For other devices: open MediaCodec, connect to port 40005 with a 20 second
					// timeout, and send a start command.
					if(jpgdevice != 3){
						try{
							Log.e("", "open codec");
		    				OpenDecoder();
						}catch(IOException e){
							e.printStackTrace();
						}
						try {
							sock = new Socket();							
							sock.connect(new InetSocketAddress(IP, 40005),20000);
						}catch(IOException e){							
							// On connect failure the thread ends with stopvideo reset to 0,
							// without starting the read loop.
							stopvideo = 0;
							return;
						}
						in = sock.getInputStream();
						out = sock.getOutputStream();
						//send the start command with a random tag to the video server.
						r1 = new Random().nextInt();
						bread[0] = 0x5f;	
						bread[1] = 0x6f;		
						bread[2] = 0;		
						bread[3] = 0;		
						bread[4] = (byte)(r1); 	
						bread[5] = (byte)(r1 >> 8);	
						bread[6] = (byte)(r1 >> 16);
						bread[7] = 0;	
						bread[8] = 0;	
						bread[9] = 0;
						bread[10] = 0;	
						bread[11] = 0;		
						out.write(bread, 0, 12);
					}
					else{
						//start decoder
		    			JPG7231uStartDecoder(mSurfaceView.getHolder().getSurface(),0);
		    			return;
					}
				}
				else{  //play local file
					// Local playback: MediaCodec and then the file named by the "file" extra.
					OpenDecoder();
					fin = new FileInputStream(PathFileName);
				}
			} catch (IOException e) {
				Log.e("", "------------------write-----");
			}
			// pausevideo clears this flag to end the loop after the current chunk.
			mflag = true;
			while (mflag) {
				try {
					if (!aflag){  //local file
						// Files are read in half-buffer chunks of 4096 bytes.
						nRead_Len = fin.read(bread, 0, bread.length/2);
					}
					else{
						nRead_Len = in.read(bread,0,bread.length);
					}
				}catch (Exception e) {
					Log.e("", "read failed", e);
					break;
				}
				if (nRead_Len < 0)  //end of the file or stream
					break;
				// A chunk may hold several NAL boundaries, so it is consumed piece by piece. Each
				// MergeBuffer call copies up to and including the next completed start code, and
				// cpoffset records how far into the chunk the copy has reached.
				cpoffset = 0;
				r1 = 0;
				do {	
					r1 = MergeBuffer(bbuf,frameLength,bread,cpoffset,nRead_Len-cpoffset);	
					cpoffset +=r1;
					frameLength += r1;
					// A unit that fills bbuf without a start code is discarded. bbuf restarts with
					// a start code so the stream can resync at the next boundary.
					if (frameLength >= bbuf.length && mTrans != 0x01) {
						//frame does not fit into the buffer, drop it
						bbuf[0] = 0x00;bbuf[1] = 0x00;bbuf[2] = 0x00;bbuf[3] = 0x01;
						frameLength = 4;
					}
					// Runs at most once per completed start code, because mTrans is reset first.
					// bbuf then holds the previous unit plus the four start-code bytes that just
					// ended it, so the unit length is frameLength - 4.
					while (mTrans == 0x01) {
						mTrans = 0xffffffff;
						if(firstframe ==1){		
							firstframe = 0;
						}
						else{
							// bbuf[4] is the NAL header byte after the leading start code, and its
							// low five bits give the unit type: 7 is SPS, 8 is PPS and 5 is an IDR
							// slice. The continue drops the unit and leaves the loop, because
							// mTrans no longer equals 0x01.
							if(needsps == 1 && (bbuf[4]&0x1F) != 0x07){
								frameLength = 4;
								bbuf[0] = 0x00;bbuf[1] = 0x00;bbuf[2] = 0x00;bbuf[3] = 0x01;
								continue;
							}
							needsps = 0;
							
							if (bRecord)      //video recording 
							{
								// The first unit after recording is switched on opens a new MP4
								// named from the current time. Each single-digit month, day, hour,
								// minute or second gets a leading zero.
								if (!startmp4) {
									Log.e("", "startmp4:"+startmp4);
									startmp4 = true;
									java.util.Calendar c1=java.util.Calendar.getInstance();
									 int year=c1.get(java.util.Calendar.YEAR);
									 int month=c1.get(java.util.Calendar.MONTH)+1;
									 int day=c1.get(java.util.Calendar.DAY_OF_MONTH);
									 int hour=c1.get(java.util.Calendar.HOUR_OF_DAY);
									 int minute=c1.get(java.util.Calendar.MINUTE);
									 int second=c1.get(java.util.Calendar.SECOND);
									 
									String syear = String.valueOf(year);
									String smonth  = String.valueOf(month);
									String sday = String.valueOf(day);
									String shour = String.valueOf(hour);
									String sminute = String.valueOf(minute);
									String ssecond = String.valueOf(second);
									if(month < 10)
										smonth = "0" + String.valueOf(month);
									if(day < 10)
										sday = "0"	+	String.valueOf(day);
									if(hour < 10)
										shour = "0"	+	String.valueOf(hour);
									if(minute < 10)
										sminute = "0"	+	String.valueOf(minute);
									if(second < 10)
										ssecond = "0"	+	String.valueOf(second);
									// Saved under DCIM as a timestamp, with no extension added
									// here.
									mp4filepath = getRecordPath()+ "/DCIM/" + syear + smonth+ sday + shour + sminute + ssecond + "";
									// Uses videow and videoh, which keep their 1920x1080 starting
									// values until an SPS has been parsed.
									Mp4FILE.mp4init(mp4filepath,videow,videoh,1);
									Log.e("", "" + mp4filepath);
								}
								// Packing waits for an SPS so the file starts at a decodable
								// point. Once set, resend stays on until recording stops.
								if((bbuf[4]&0x1F) == 0x07  ){
									resend = 1;
								}
								if (resend != 0)       //pack only from the first sps on
								{
									// The unit is passed with its leading start code but without
									// the trailing one.
									Mp4FILE.mp4packVideo(bbuf,frameLength - 4,0);
								}
							}
							else{
								// When recording is switched off, the open file is closed and
								// handed to the media scanner, and the state resets for the next
								// recording.
								if(startmp4){
									Mp4FILE.mp4close();
									Log.e("", "stop recorder");
									//让系统回调相册    
									sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mp4filepath))));
			                        startmp4 = false;
			                        resend = 0;
								}
							}								
							/* if capture alarming */	
							if (MYCAP == 0 || initsize == 0) {  //a capture waits for the first SPS
								 if((bbuf[4]&0x1F) == 0x07  ){
										if (initsize == 0)
										{
											int[] size = H264SpsParser.getSizeFromSps(bbuf);
											// Rejects zero or negative sizes and any size whose
											// w*h*2 output buffer would overflow an int. For
											// example, 1920x1080 gives a buffer of 4,147,200
											// bytes.
											if (size != null && size.length >= 2 && size[0] > 0 && size[1] > 0
													&& (long) size[0] * size[1] * 2 <= Integer.MAX_VALUE) {
												videow =  size[0];
												videoh = size[1];
												Log.e("", "videow:"+videow+"videoh:"+videoh);
												videobuffer = new byte[videow * videoh * 2];
												InitDecoder(videow, videoh);
												initsize = 1;
											}
										}
										fpsscount = 1;
									}
							}else{
								fpsscount = 0;
							}
							// Units go to MediaCodec only when no capture is pending and after an
							// SPS. A header byte of exactly 0x06 (an SEI unit) is skipped.
							if (MYCAP == 0 &&  fpsscount != 0 && bbuf[4] != 0x06){
								onFrameok(bbuf, 0, frameLength - 4);
							}									
							// The latest SPS and PPS are kept with their start codes, so a capture
							// can prime the native decoder. An array is enlarged only if a new one
							// is longer than the current one.
							if ((bbuf[4]&0x1F) == 0x07) {
								spsSize = frameLength - 4;
								if (spsSize > sps.length)
									sps = new byte[spsSize];
								System.arraycopy(bbuf, 0, sps, 0, spsSize);
							}
							if ((bbuf[4]&0x1F) == 0x08) {
								ppsSize = frameLength - 4;
								if (ppsSize > pps.length)
									pps = new byte[ppsSize];
								System.arraycopy(bbuf, 0, pps, 0, ppsSize);
							}
							// A pending capture is served by the next IDR unit. The native decoder
							// gets SPS, PPS and then the IDR in that order, and the last call's
							// return value is the byte count saved.
							if (MYCAP == 1 && (bbuf[4]&0x1F) == 0x05) {
								if (MANUALCAP == 1)
								{
									MANUALCAP = 0;
									MYCAP = 0;
								}
								else{
									MYCAP = 2;
								}
								Log.e("", "[0]:" + bbuf[0] + "[1]:" + bbuf[1] +"[2]:" + bbuf[2]+"[3]:" + bbuf[3]+"[4]:" + bbuf[4] + "length:"+(frameLength-4));
								r1 = DecoderNal(sps, spsSize, videobuffer);
								r1 = DecoderNal(pps, ppsSize, videobuffer);
								r1 = DecoderNal(bbuf, frameLength - 4, videobuffer);
								c = java.util.Calendar.getInstance();  
								int year=c.get(java.util.Calendar.YEAR);
								int month=c.get(java.util.Calendar.MONTH)+1;
								int day=c.get(java.util.Calendar.DAY_OF_MONTH);
								int hour=c.get(java.util.Calendar.HOUR_OF_DAY);
								int minute=c.get(java.util.Calendar.MINUTE);
								int second=c.get(java.util.Calendar.SECOND);
								
								String syear = String.valueOf(year);
								String smonth  = String.valueOf(month);
								String sday = String.valueOf(day);
								String shour = String.valueOf(hour);
								String sminute = String.valueOf(minute);
								String ssecond = String.valueOf(second);
								if(month < 10)
									smonth = "0" + String.valueOf(month);
								if(day < 10)
									sday = "0"	+	String.valueOf(day);
								if(hour < 10)
									shour = "0"	+	String.valueOf(hour);
								if(minute < 10)
									sminute = "0"	+	String.valueOf(minute);
								if(second < 10)
									ssecond = "0"	+	String.valueOf(second);
								// Captures are stored under Download/<callname>/, the same folder
								// getImagePathFromSD lists, with a 14-digit timestamp name plus
								// ".jpg".
								MYCAPFile = getSDPath() + "/" + callname + "/" + syear + smonth+ sday + shour + sminute + ssecond + ".jpg";
								Log.e("", "save:"+MYCAPFile);

								// Writes the decoded bytes plus the oil/water trailer. The values
								// are then cleared so the next capture does not reuse them.
								saveToJPG(videobuffer, r1, MYCAPFile, g_oil, g_water);
								g_oil   = 0;
								g_water = 0;
								readytoshow(4);
							}		
						}
						// The start code that ended the previous unit becomes the start of the
						// next one.
						bbuf[0] = 0x00;bbuf[1] = 0x00;bbuf[2] = 0x00;bbuf[3] = 0x01;
						frameLength = 4;
					}											
				} while (cpoffset < nRead_Len);
			}
			// Both directions are shut down before the streams and socket are closed; for local
			// playback only the file is closed.
			try {
				if (sock != null){
					sock.shutdownInput();  //close tcp socket
					sock.shutdownOutput();
				}
				if (out != null) {
					out.close();
				}
				if (in != null){
					in.close();
				}
				if (sock != null){
					sock.close();
				}
				if (fin != null){
					fin.close();
				}
			} catch (IOException e) {
				Log.e("", "close failed", e);
			}
			// Clearing stopvideo lets pausevideo stop waiting; the native decoder is released
			// afterwards.
			stopvideo = 0;
			UninitDecoder();
			Log.e("", "=======================game over==========================");
		}

	};
	
	/**
	 * Waits 500 ms and then starts readFile on its own thread.
	 */
	class ThreadShow implements Runnable {
		public void run() {
			try {
				Log.e("", "startvideo");
				Thread.sleep(500);
				readFileThread = new Thread(readFile);
				readFileThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Starts ThreadShow on another thread, so StartTCP returns at once.
	 */
	class TCPClient implements Runnable {
		public void run() {
			new Thread(new ThreadShow()).start();
		}
	};
	
	/**
	 * Polls the native key state every 150 ms until exitcapture is set. Each press toggles
	 * capstate: odd presses on jpgdevice 3 name a capture file, tell native code to save it, and
	 * post code 41. Even presses send the stop form of the key call.
	 */
	class BatteryManage implements Runnable {
		public void run() {
			Log.e("", "Enter BatteryManage");
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			int capstate = 0;
			int key = 0;
			// The inner loop of ten only repeats the poll; each pass checks exitcapture so the
			// thread can end within one sleep.
			while (!exitcapture) {	
				for (int i = 0; i < 10; i++) {
					key = JPG7231uGetKeyValue();
				    if (key == 1)
					{	
						Log.e("", ""+key);
						// XOR with 1 flips capstate between 0 and 1.
						capstate = capstate ^ (1 << 0);
						if(capstate != 0){
					    	if (jpgdevice == 3){
					    		java.util.Calendar c = java.util.Calendar.getInstance();  
						          
								 int year=c.get(java.util.Calendar.YEAR);
								 int month=c.get(java.util.Calendar.MONTH)+1;
								 int day=c.get(java.util.Calendar.DAY_OF_MONTH);
								 int hour=c.get(java.util.Calendar.HOUR_OF_DAY);
								 int minute=c.get(java.util.Calendar.MINUTE);
								 int second=c.get(java.util.Calendar.SECOND);
								 
								 String syear = String.valueOf(year);
								 String smonth = String.valueOf(month);
								 String sday = String.valueOf(day);
								 String shour = String.valueOf(hour);
								 String sminute = String.valueOf(minute);
								 String ssecond = String.valueOf(second);
								if(month < 10)
									smonth = "0" + String.valueOf(month);
								if(day < 10)
									sday = "0"	+	String.valueOf(day);
								if(hour < 10)
									shour = "0"	+	String.valueOf(hour);
								if(minute < 10)
									sminute = "0"	+	String.valueOf(minute);
								if(second < 10)
									ssecond = "0"	+	String.valueOf(second);
								    
						    	MYCAPFile = getSDPath() + "/" + callname + "/" + syear + smonth+ sday + shour + sminute + ssecond + ".jpg";
						    	Log.e("", MYCAPFile);
						    	if (jpgdevice == 3)
						    	    JPG7231uKeyPress(MYCAPFile.trim(), 1);
						    	readytoshow(41);
					    	}
						}
						else{
					    	if (jpgdevice == 3)
						        JPG7231uKeyPress("test.jpg", 0);
						}		
					}
					try {
						Thread.sleep(150);  //avoid busying cpu!
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (exitcapture)
					{
						break;
					}
				}
			}
			Log.e("", "Exit BatteryManage");
		}
	}

	
	/**
	 * Listens on port 40004 and serves one short message per connection. Closing server from the
	 * UI thread makes accept throw, which ends this thread through the catch.
	 */
	class MyCapture implements Runnable {
		byte[] SockBuf = new byte[22];
		public void run() {
			Log.e("", "Enter MyCapture");
			InputStream is_s = null;
			try {
				int size = 0;
				server = new ServerSocket(40004);
				while (!exitcapture) {
					Socket socket = server.accept();
					is_s = socket.getInputStream();
					size = is_s.read(SockBuf, 0, SockBuf.length);
					Log.e("", "--MyCapture bytesRead:" + size);
					// Only a 10-byte message is acted on: byte 8 equal to 1 requests a capture,
					// with bytes 6 and 7 stored as oil and water, and 0 cancels one. Any other
					// size is ignored.
					if (size == 10 && SockBuf[8] == 1)  //capture request
					{
						g_oil   = SockBuf[6];
						g_water = SockBuf[7];
						MYCAP = 1;
					}
					else if(size == 10 && SockBuf[8] == 0){   //cancel capture
						MYCAP = 0;
					}
					is_s.close();
					socket.close();
				}
		        if(server!=null)
		        {
		        	server.close();  
		        	server = null;  
		        }
			} catch (IOException e) {
				Log.e("", "Exit MyCapture!");
			}
		}
	}
	
	/**
	 * Recording path for jpgdevice 3. It pulls JPEG frames from native code, decodes each one and
	 * adds it to an MP4 until g_startrecord is cleared, then finishes the file and scans it.
	 * g_mp4filename must be set first, which StartRecord does.
	 */
	class MP4RecordFile implements Runnable {
		public void run() {
			g_mp4filepath = getRecordPath() + "/DCIM/";
			byte[] videobuffer = new byte[1024 * 100];  //100K
			int len = 0;
			File out = new File(g_mp4filepath,g_mp4filename);
			Log.e("", "out:"+out);
			SequenceEncoderMp4 encoder = null;
			 try {
				encoder = new SequenceEncoderMp4(out);
			} catch (IOException e1) {
				Log.e("performJcodec: ", "error! " + e1.toString());
				return;
			}
			while (g_startrecord) {
				try {
					len = JPG7231uGetJPGVideo(videobuffer);
					// A return of zero or less means no frame is ready, and the loop polls again.
					if(len > 0){						
						Bitmap b = BitmapFactory.decodeByteArray(videobuffer, 0, len);
						encoder.encodeImage(b);
					}					
		        } catch (IOException e) {
		            Log.e("performJcodec: ", "error! " + e.toString());
		        }
			}
			
	        try {
				encoder.finish();
				//让系统回调相册    
				Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
				intent2.setData( Uri.fromFile( out ) );    
				sendBroadcast( intent2 );
			} catch (IOException e) {
				Log.e("performJcodec: ", "error! " + e.toString());
			}
			Log.e("", "Leave MP4RecordFile");
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// landscape
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// always bright
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Landscape is requested, but the metrics may still report portrait, so the longer side is
		// always taken as the width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		if(screen_width < screen_height){
			tmpsize = screen_width;
			screen_width = screen_height;
			screen_height = tmpsize;
		}
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras, since they are read without a null check.
		afileflag = bundle.getInt("type");
		IP = bundle.getString("IP");
		PORT = bundle.getString("PORT");
		chans = bundle.getInt("CHANNELS");
		chan = bundle.getLong("CHANNEL");
		Log.e("","" + chans+"chan:"+chan+"screen_width:"+screen_width);
		
		// The layout and the video width shown beside the list depend on screen width. For
		// example, a width of 1280 falls in the 1025 to 1500 range, which picks cameracv with
		// g_width 880.
		if(screen_width <=854){
		    setContentView(R.layout.cameracv800);
		    g_width = 500;
		}
		else if(screen_width > 854 && screen_width <=1024){
		    setContentView(R.layout.cameracv1024);
		    g_width = 700;
		}
		else if(screen_width > 1024 && screen_width <=1500){
		    setContentView(R.layout.cameracv);
		    g_width = 880;
		}
		else if(screen_width > 1500 && screen_width <=1700){
		    setContentView(R.layout.cameracv1600);
		    g_width = 1000;
		}
		else if(screen_width > 1700 && screen_width <=1920){
		    setContentView(R.layout.cameracv1920);
		    g_width = 1400;
		}
		else if(screen_width > 1920 && screen_width <=2200){
		    setContentView(R.layout.cameracv2048);
		    g_width = 1400;
		}
		else if(screen_width > 2200 && screen_width <=2300){
		    setContentView(R.layout.cameracv2280);
		    g_width = 1500;
		}
		else if(screen_width > 2300 && screen_width <=2500){
		    setContentView(R.layout.cameracv2400);
		    g_width = 1600;
		}
		else if(screen_width > 2500){
			setContentView(R.layout.cameracv2560);
		    g_width = 1920;
		}
		Log.e("", "");
		// The PORT extra names the folder under Download where captures are stored and listed.
		callname = PORT;
		mSurfaceView = findViewById(R.id.surfaceView1);
		mSurfaceView.setFocusable(true);
		mSurfaceView.setFocusableInTouchMode(true);
		mSurfaceView.setVisibility(View.VISIBLE);
		
		videobuttonCapture = findViewById(R.id.face_capturebtn);
		videobuttonRec     = findViewById(R.id.face_recordtbtn);
		videoalarm     = findViewById(R.id.alarm);
		videoalarmrec     = findViewById(R.id.alarmrec);		
		delbtn          = findViewById(R.id.face_delbtn);
		comparebtn          = findViewById(R.id.face_Comparebtn);
		analysisbtn          = findViewById(R.id.face_analysisbtn);
		// Language 0 gives English labels. The analysis button reads "Analysis" only in work mode
		// 2, matching its click handler.
		if(GetLanguageType() == 0){
			videobuttonCapture.setText("Capture");
			videobuttonRec.setText("Record");
			delbtn.setText(" Del ");
			comparebtn.setText("Compare");
			if(GetWorkMode() != 2)
				analysisbtn.setText("Return");
			else
				analysisbtn.setText("Analysis");
		}
		else if(GetLanguageType() == 1){
			videobuttonCapture.setText("");
			videobuttonRec.setText("");
			delbtn.setText("");
			comparebtn.setText("");
			if(GetWorkMode() != 2)
				analysisbtn.setText("");
			else
				analysisbtn.setText("");
		}
		else if(GetLanguageType() == 2){
			videobuttonCapture.setText("\u30b9\u30ca\u30c3\u30d7\u5199\u771f");
			videobuttonRec.setText("");
			delbtn.setText("");
			comparebtn.setText("");
			if(GetWorkMode() != 2)
				analysisbtn.setText("");
			else
				analysisbtn.setText("");
		}
		else{
			videobuttonCapture.setText("");
			videobuttonRec.setText("");
			delbtn.setText("");
			comparebtn.setText("");
			if(GetWorkMode() != 2)
				analysisbtn.setText("");
			else
				analysisbtn.setText("");
		}
		mypictureView = findViewById(R.id.mypicture);
		delbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDelHintDialog();
			}
		});
		
		// For jpgdevice 3 the handler fetches and saves the JPEG through code 41. Otherwise
		// readFile is asked to save the next IDR frame and then resume display.
		videobuttonCapture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (jpgdevice == 3){
					java.util.Calendar c = java.util.Calendar.getInstance();  
			          
					 int year=c.get(java.util.Calendar.YEAR);
					 int month=c.get(java.util.Calendar.MONTH)+1;
					 int day=c.get(java.util.Calendar.DAY_OF_MONTH);
					 int hour=c.get(java.util.Calendar.HOUR_OF_DAY);
					 int minute=c.get(java.util.Calendar.MINUTE);
					 int second=c.get(java.util.Calendar.SECOND);
					 
					 String syear = String.valueOf(year);
					 String smonth = String.valueOf(month);
					 String sday = String.valueOf(day);
					 String shour = String.valueOf(hour);
					 String sminute = String.valueOf(minute);
					 String ssecond = String.valueOf(second);
					if(month < 10)
						smonth = "0" + String.valueOf(month);
					if(day < 10)
						sday = "0"	+	String.valueOf(day);
					if(hour < 10)
						shour = "0"	+	String.valueOf(hour);
					if(minute < 10)
						sminute = "0"	+	String.valueOf(minute);
					if(second < 10)
						ssecond = "0"	+	String.valueOf(second);
					    
				    MYCAPFile = getSDPath() + "/" + callname + "/" + syear + smonth+ sday + shour + sminute + ssecond + ".jpg";
				    Log.e("", ""+MYCAPFile);
					readytoshow(41);
					try {
						Thread.sleep(150);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					MYCAP = 1;
					MANUALCAP = 1;
				}
			} 
		});
		
		// bRecord drives MP4 packing in readFile for the MediaCodec path. For jpgdevice 3 it also
		// starts or stops the MP4RecordFile thread.
		videobuttonRec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bRecord = !bRecord;
				if(bRecord != false)
					videoalarmrec.setVisibility(View.VISIBLE);
				else
					videoalarmrec.setVisibility(View.INVISIBLE);
				if (jpgdevice == 3){
					if(bRecord != false){
						g_startrecord = true;
						StartRecord();
					}
					else{
						g_startrecord = false;						
					}
				}
			}
		});

		comparebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            int    p = 0;
	            int    i = 0;
	            String file1 = "";
	            String file2 = "";
	            String file3 = "";
	            String file4 = "";
		        // mCBFlag has an entry for every position from 0 to totalfile - 1, so get(i) is
		        // never null in this range.
		        for (i = 0; i < totalfile; i++) {
					if(imageAdapter.mCBFlag.get(i))
						p++;
				}
				// Between one and four checked pictures are collected in list order. p ends as the
				// number collected, and it is incremented before the break on the fourth.
				if(p >= 1 && p<=4){
					p = 0;
					for (i = 0; i < totalfile; i++) {
						if(imageAdapter.mCBFlag.get(i)){
							if(p == 0)
								file1 = imagePaths.get(i);
							else if(p == 1)
								file2 = imagePaths.get(i);
							else if(p == 2)
								file3 = imagePaths.get(i);
							else if(p == 3){
								file4 = imagePaths.get(i);
								p++;
								break;
							}
							p++;
						}
					}
		           
					// The same teardown as every exit: stop the capture loops, close the listener
					// so accept unblocks, and stop decoding before leaving.
					startKey = false;
					exitcapture = true;
					try {
						if(server!=null)
				        {
							server.close();  
							server = null;  
				        }
					} catch (IOException e) {
					}
					if (jpgdevice == 3)
						JPGStopDecoder();
					else
						pausevideo();
					Intent intent = new Intent();
					intent.setClass(Video.this, Compare.class);
					Bundle bundle   = new Bundle();
					bundle.putString("file1", file1);
					bundle.putString("file2", file2);
					bundle.putString("file3", file3);	
					bundle.putString("file4", file4);
					bundle.putInt("filenum",p);
					intent.putExtras(bundle);
					startActivity(intent);
					finish(); 
				}
				else{
					Toast toast = Toast.makeText(getApplicationContext(), "please select 1-4 pictures!", Toast.LENGTH_LONG);
	            	toast.setGravity(Gravity.CENTER, 0, 0); 
	            	toast.show();
				}
			}
		});
		
		analysisbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside work mode 2 this button returns to FacedetectActivity. In mode 2 it
				// needs a picture opened from the list, sets analysisfile, and passes whether that
				// picture is also checked.
				if(GetWorkMode() != 2){
		        	exitcapture = true;
					try {
						if(server!=null)
				        {
							server.close();  
							server = null;  
				        }
					} catch (IOException e) {
					}
					if (jpgdevice == 3)
						JPGStopDecoder();
					else
						pausevideo();
					Intent intent = new Intent();
					intent.setClass(Video.this, FacedetectActivity.class);
					startActivity(intent);
					finish(); 
				}
				else{
					if(analysisstatus == false){
						Toast toast = Toast.makeText(getApplicationContext(), "please select one picture!", Toast.LENGTH_LONG);
		            	toast.setGravity(Gravity.CENTER, 0, 0); 
		            	toast.show();
						return;
					}
					if(null != analysisfile){
						startKey = false;
						exitcapture = true;
						try {
							if(server!=null)
					        {
								server.close();  
								server = null;  
					        }
						} catch (IOException e) {
						}
						if (jpgdevice == 3)
							JPGStopDecoder();
						else
							pausevideo();

						Intent intent = new Intent();
						intent.setClass(Video.this, Analysis.class);
						Bundle bundle   = new Bundle();
						bundle.putString("file1", analysisfile);
						if(imageAdapter.mCBFlag.get(oldPosition)){
							Log.e("", "start false");
							bundle.putInt("addp", 1);
						}
						else
							bundle.putInt("addp", 0);
						intent.putExtras(bundle);
						startActivity(intent);
						finish(); 
					}
				}
			}

		});
		
		// imagePaths and totalfile must be filled before the adapter is built, because its init
		// reads both.
		listView = findViewById(R.id.ListView_catalog);
		imagePaths = getImagePathFromSD();
		totalfile = imagePaths.size();
		imageAdapter = new ImageAdapter(getApplicationContext());
		listView.setAdapter(imageAdapter); 
		initview();
		listView.setOnItemClickListener( //列表项被单击时的监听事件，在onCreate()方法中调用  
	                new AdapterView.OnItemClickListener() {  
	                    @Override  
	                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						imagePosition = position;
						Log.e("", "arg2:"+position+"arg3:"+id);
						oldPosition=imagePosition;
						analysisfile = imagePaths.get(imagePosition);
							mypictureView.setVisibility(View.VISIBLE);
							analysisstatus = true;
							Bitmap bitmap = convertToBitmap(imagePaths.get(imagePosition),g_width,screen_height);
							mypictureView.setImageBitmap(bitmap);
							RelativeLayout.LayoutParams paramst = new RelativeLayout.LayoutParams(1,1);
							paramst.leftMargin = 0;
							paramst.topMargin  = 0;
							mSurfaceView.setLayoutParams(paramst); 
	                }  
	            } 
	        );  
		mypictureView = findViewById(R.id.mypicture);
		mypictureView.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
        		mypictureView.setVisibility(View.INVISIBLE);
        		mSurfaceView.setVisibility(View.VISIBLE);
    			RelativeLayout.LayoutParams paramst = new RelativeLayout.LayoutParams(g_width,screen_height);
    			paramst.leftMargin = 0;
    			paramst.topMargin = 0;
    			mSurfaceView.setLayoutParams(paramst); 
    			analysisstatus = false;
            }
        }); 
		
		// Local mode reads the file path; live mode starts the capture listener and the
		// key-polling thread.
		if(afileflag == 0){
			PathFileName  = bundle.getString("file");
			aflag = false;
		}
		else if(afileflag == 1){
			capturethread = new Thread(new MyCapture());
			capturethread.setPriority(Thread.MAX_PRIORITY);
			capturethread.start();
			aflag = true;
			batterythread = new Thread(new BatteryManage());
			batterythread.setPriority(Thread.MAX_PRIORITY);
			batterythread.start();
		}
		// Only sets the size MediaCodec is configured with; the native capture decoder uses the
		// size parsed from the SPS.
		if(GetVideoType() == 0){
			videowidth  = 1280;
			videoheight = 720;
		}
		else{
			videowidth  = 640;
			videoheight = 480;
		}
		Mp4FILE.loadMP4File();
		// Starts the stream thread in both modes; readFile chooses file or socket from aflag.
		StartTCP();
	}

	//MP4Video
	public void StartRecord()
	{
		java.util.Calendar c = java.util.Calendar.getInstance();  
		int year=c.get(java.util.Calendar.YEAR);
		int month=c.get(java.util.Calendar.MONTH)+1;
		int day=c.get(java.util.Calendar.DAY_OF_MONTH);
		int hour=c.get(java.util.Calendar.HOUR_OF_DAY);
		int minute=c.get(java.util.Calendar.MINUTE);
		int second=c.get(java.util.Calendar.SECOND);
		 
		String syear = String.valueOf(year);
		String smonth  = String.valueOf(month);
		String sday = String.valueOf(day);
		String shour = String.valueOf(hour);
		String sminute = String.valueOf(minute);
		String ssecond = String.valueOf(second);
		if(month < 10)
			smonth = "0" + String.valueOf(month);
		if(day < 10)
			sday = "0"	+	String.valueOf(day);
		if(hour < 10)
			shour = "0"	+	String.valueOf(hour);
		if(minute < 10)
			sminute = "0"	+	String.valueOf(minute);
		if(second < 10)
			ssecond = "0"	+	String.valueOf(second);
		
		
		g_mp4filename = syear + smonth + sday + shour + sminute + ssecond + "";
		Log.e("","" + g_mp4filename);
		
		new Thread(new MP4RecordFile()).start();
	}
	
	/**
	 * Creates and starts an AVC decoder that renders straight to the SurfaceView. The surface must
	 * exist, and this must run before onFrameok.
	 */
	public void OpenDecoder() throws IOException  {
		Log.e("", "g_width:"+videowidth+"g_hight:"+videoheight);
		mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, videowidth,videoheight);
		mCodec.configure(mediaFormat, mSurfaceView.getHolder().getSurface(), null, 0);
		mCodec.start();
	}
	
	public void CloseDecoder() throws IOException {
		mCodec.stop();
		mCodec.release();
	}
	
    /**
     * Generates the presentation time for frame N.
     */
    private long computePresentationTime(long frameIndex) {
        // Frame N is stamped at 132 + N * 1000000 / 30 microseconds. For example, frame 3 gives
        // 132 + 100000 = 100132.
        return 132 + frameIndex * 1000000 / TIME_INTERNAL;
    }

	/**
	 * Used from the readFile thread and released from the UI thread in pausevideo.
	 */
	private MediaCodec mCodec;
	/**
	 * Blocks until an input buffer is free, queues one NAL unit with a 30 fps timestamp, then
	 * renders every decoded frame already ready without waiting. It returns false only when no
	 * input buffer index is obtained.
	 */
	public boolean onFrameok(byte[] buf, int offset, int length) {
        // Get input buffer index
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        int inputBufferIndex = mCodec.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(buf, offset, length);
            mCodec.queueInputBuffer(inputBufferIndex, 0, length,computePresentationTime(mCount), 0);
            mCount++;
        }
        else {
        	return false;
        }

        // Get output buffer index
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo,0);
        while (outputBufferIndex >= 0) {
            mCodec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
        }

		return true;
	}
	
	/**
	 * Same as onFrameok, but with timestamps spaced for 10 fps, 100000 microseconds apart.
	 */
	public boolean onFrame(byte[] buf, int offset, int length) {
        // Get input buffer index
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        int inputBufferIndex = mCodec.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(buf, offset, length);
            mCodec.queueInputBuffer(inputBufferIndex, 0, length, mCount * 1000000 / 10, 0);
            mCount++;
        } else {
        	return false;
        }

        // Get output buffer index
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo,0);
        while (outputBufferIndex >= 0) {
            mCodec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo,0);
        }
		return true;
	}
	
	public String intToIp(int i) {

		return (i >> 24 & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 8) & 0xFF)
				+ "." + (i & 0xFF);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A first pass reads only the dimensions. The sample factor is the larger of the two ratios,
	 * truncated. For example, 1920x1080 into 880x720 gives max(2.18, 1.5) = 2, a 960x540 decode,
	 * then a scale to exactly 880x720 without keeping the aspect ratio.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为ture只获取图片大小
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 返回为空
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		Log.e("","width:"+width+"height:"+height);
		// 设置缩放比例
		opts.inJustDecodeBounds = false;

		int be = (int) (Math.max((float) width / (float) w,
				(float) height / (float) h));
		opts.inSampleSize = be;
		// inJustDecodeBounds设置为false，decodeFile将返回bitmap
		// 如果返回的为null，那就是path路径不正确, and the view then shows nothing
		Bitmap temp = BitmapFactory.decodeFile(path, opts);
		if (temp == null)
			return null;
		return Bitmap.createScaledBitmap(temp, w,
						h, true);
	}
	
	//gets all jpg files of the given path
	private List<String> getImagePathFromSD() {  
	    List<String> list = new ArrayList<String>();  
	    //SDCard path to get files  
	    String Mypath = Environment.getExternalStorageDirectory().toString() + "/Download/" + callname +"/";
	    File mFile = new File(Mypath);  
	    //gets all files stored in the directory  
	    File[] files = mFile.listFiles();  
	    if (files == null) {
	        return list;
	    }
	    for (int i = 0; i < files.length; i++) {  
	    	File file = files[i];    
	        if (checkIsImageFile(file.getPath())) {
	        	 //skip files whose names are too short to be a capture
	        	 if(file.getName().length() > 17)
	        		 list.add(file.getPath());    
	        }  
	    }
	    return list;  
	}
	
	/**
	 * Compares the text after the last dot, lowercased, with jpg or bmp. A name with no dot
	 * compares the whole name.
	 */
	private boolean checkIsImageFile(String fName) {  
	    boolean isImageFile = false;  
	    //gets the Extension Name of the file  
	    String FileEnd = fName.substring(fName.lastIndexOf(".") + 1,  
	        fName.length()).toLowerCase();  
	    if (FileEnd.equals("jpg") ||FileEnd.equals("bmp")) {
	        isImageFile = true;  
	    } else {  
	        isImageFile = false;  
	    }  
	    return isImageFile;  
	}
	
	
	/**
	 * Builds a 200x180 thumbnail and title for every path at construction. Checkbox state is kept
	 * per position both in mCBFlag, which the buttons read, and in checks, which getView uses to
	 * restore recycled rows.
	 */
	public class ImageAdapter extends BaseAdapter {
		public Map<Integer, Boolean> mCBFlag;  //multichoose flag
		private LayoutInflater mInflater; 
		private List<Map<String, Object>> mData;
		private boolean[] checks;            //checkbox status
		public ImageAdapter(Context context)   
		{  
			mInflater = LayoutInflater.from(context);
			//To get all the information of jpg files.
			init();
		}

		private void init()
		{
			mData = new ArrayList<Map<String, Object>>();
			String path = null;
			Map<String, Object> map = null;	
			for (int i = 0; i < totalfile; i++) {
				map = new HashMap<String, Object>();
				path = imagePaths.get(i);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decoding at one fifth scale keeps memory low before the final scale to 200x180.
				options.inSampleSize = 5;// decode a reduced thumbnail
				bitmap = BitmapFactory.decodeFile(path, options);
				if(bitmap!=null){
					smallbitmap = Bitmap.createScaledBitmap(bitmap, 200,180, true);
					bitmap.recycle();
				}
				map.put("img", smallbitmap);
				// Get the file name
				map.put("title", getRealName(imagePaths.get(i)));
				mData.add(map);
			}
		    mCBFlag = new HashMap<Integer, Boolean>();       	
		    for(int n = 0; n < totalfile ; n++)  
		    	mCBFlag.put(n, false);
		    checks = new boolean[totalfile];            
		}

		/**
		 * Counts characters back to the last '/' and returns what follows it. For example,
		 * "/a/b.jpg" gives "b.jpg".
		 */
		public String getRealName(String fname){
			String realname = null;
			int count = 0;
			if(fname != null){
				realname = fname;
				int len = realname.length();
				for(int j = len -1; j > 0;j--)
				{
					if(realname.charAt(j)=='/' )
					{
						break;
					}
					else
						count++;
				}
				realname = realname.substring(len - count);
			}
			return realname;
		}
		
		@Override  
		public int getCount()  
		{  
			return (mData.size());  
		}  
		@Override  
		public Object getItem(int position)  
		{  
			return mData.get(position);  
		}  
		@Override  
		public long getItemId(int id)  
		{    
		    return id;
		}  
		//Deleting an item
		public void removeItem(int position){
			mData.remove(position);
			notifyDataSetChanged();
		}
		//Refresh the pictures
		public void fresh()
		{
			notifyDataSetChanged();
			init();
		}
		/**
		 * Rows are recycled through ViewHolder. The listener is replaced before setChecked, so
		 * restoring a recycled box only writes this position's own stored value back.
		 */
		@Override  
		public View getView(final int position, View convertView, ViewGroup parent)  
		{
			if(position + 1 > totalfile)
				Log.e("", "position:"+position+"totolfile:"+totalfile+"convertView:"+convertView);			
			ViewHolder holder;
			if (convertView == null)  
			{  
				holder = new ViewHolder();  
			
				convertView = mInflater.inflate(R.layout.vlist, null);
	
				holder.img = convertView.findViewById(R.id.img);
				holder.title = convertView.findViewById(R.id.title);
				holder.cBox = convertView.findViewById(R.id.cb);

				convertView.setTag(holder);  
			}
			else  
			{  
			holder = (ViewHolder) convertView.getTag();  
			}  
			
			holder.img.setImageBitmap((Bitmap) mData.get(position).get("img"));
			holder.title.setText(getRealName(imagePaths.get(position)));                
			holder.cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override 
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if(isChecked)
					{
						mCBFlag.put(position, true);
						//Put a flag to the array list if the checkbox is selected
						checks[position]=true;
					}
					else
					{
						mCBFlag.put(position, false);
						//Remove the flag to the array list if the checkbox is not selected
						checks[position]=false;
					}
				}
			});
			if(checks[position]!=false)
			{
				holder.cBox.setChecked(true);
			}
			else
			{
				holder.cBox.setChecked(false);      
			}
			return convertView;  
		}	
		
		public final class ViewHolder  
		{  
			public ImageView img;  
			public TextView title;  
			public CheckBox cBox;
		}  

	}
	
	/**
	 * Only logs the list size.
	 */
	void initview() {
		Log.e("", "imagePaths.size():"+imagePaths.size());
	} 

	/**
	 * Sends the code to the UI-thread handler; readytohide sends messages the same way.
	 */
	public void readytoshow(int i) {
		Message msg = new Message();
		msg.what = i;
		handler.sendMessage(msg);
	}
	
	public void readytohide(int i) {
		Message msg = new Message();
		msg.what = i;
		handler.sendMessage(msg);
	}
	
	/**
	 * Type 1 shows the alarm icon and resets the counter. Any other call counts, and the icon
	 * hides on the 11th such call in a row.
	 */
	public void setalarmstatus(int type)
	{
		if(type == 1){
			videoalarm.setVisibility(View.VISIBLE);
			count = 0;
		}
		else{
			count++;
			if (count > 10) {
				videoalarm.setVisibility(View.INVISIBLE);
				count = 0;
			}
		}
	}
	
	public void setalarmrecstatus()
	{
	}

	/**
	 * Settings come from one private preferences file. Defaults are work mode 0, format type 1,
	 * language type 1 and resolution 0.
	 */
	public int GetWorkMode(){
		SharedPreferences settings = this.getSharedPreferences("MLGwifi0", Context.MODE_PRIVATE);
		return settings.getInt("workmode", 0);
	}
	
	public int GetVideoType(){
		SharedPreferences settings = this.getSharedPreferences("MLGwifi0", Context.MODE_PRIVATE);
		return settings.getInt("formattype", 1);
	}
	
	public int GetLanguageType(){
		SharedPreferences settings = this.getSharedPreferences("MLGwifi0", Context.MODE_PRIVATE);
		return settings.getInt("languagetype", 1);
	}
	
	public int GetResolutionType(){
		SharedPreferences settings = this.getSharedPreferences("MLGwifi0", Context.MODE_PRIVATE);
		return settings.getInt("resolution", 0);
	}
	
	/**
	 * When the UI is hidden, the usual teardown runs, the home screen is launched, and System.exit
	 * ends the whole process.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (level == TRIM_MEMORY_UI_HIDDEN )
		{
        	Log.e("", "homekey!");
        	exitcapture = true;
			try {
				if(server!=null)
		        {
					server.close();  
					server = null;  
		        }
			} catch (IOException e) {
			}
			if (jpgdevice == 3)
				JPGStopDecoder();
			else
				pausevideo();
			//to home
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			System.exit(0);
        }
	}
	
	/**
	 * Back or home runs the teardown and returns to FacedetectActivity; the event still goes on to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) 
        {
        	exitcapture = true;
			try {
				if(server!=null)
		        {
					server.close();  
					server = null;  
		        }
			} catch (IOException e) {
			}
			if (jpgdevice == 3)
				JPGStopDecoder();
			else
				pausevideo();
			
			Intent intent = new Intent();
			intent.setClass(Video.this, FacedetectActivity.class);
			startActivity(intent);
			finish(); 
        }
		return super.onKeyDown(keyCode, event);    
	}
	
	//"Is exit?" dialog
	private void ShowExitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("");
		builder.setMessage("Exit Video?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {    
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Click on ok to exit
						exitcapture = true;
						try {
							if(server!=null)
					        {
								server.close();  
								server = null;  
					        }
						} catch (IOException e) {
						}
						if (jpgdevice == 3)
							JPGStopDecoder();
						else
							pausevideo();
						
						Intent intent = new Intent();
						intent.setClass(Video.this, FacedetectActivity.class);
						startActivity(intent);
						finish(); 						
					}
				});
				builder.setNegativeButton("", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
		});
		builder.create().show(); // Show	
	}
	
	//"Delete file?"dialog
	private void ShowDelHintDialog()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("");
		builder.setMessage("Delete file?");
		builder.setPositiveButton("Yes", 
				new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							for (int i = 0; i < totalfile; i++) {
								if(imageAdapter.mCBFlag.get(i))
								{
									Log.e("", ""+i);
									File lastFile = new File(imagePaths.get(i));
									deleteFile(lastFile);
								}
							}
							imagePaths = getImagePathFromSD();
							totalfile = imagePaths.size();
							Log.e("", "totalfile3:"+totalfile);
							imageAdapter = new ImageAdapter(getApplicationContext());
							listView.setAdapter(imageAdapter); 
							initview();
						}
					});
					builder.setNegativeButton("", new DialogInterface.OnClickListener() {
						@Override
							public void onClick(DialogInterface dialog, int which) {
							}
					});
		builder.create().show();
	}

	/**
	 * Deletes a file, or empties a directory recursively and then deletes it. It returns true when
	 * the path existed, whatever the delete calls return.
	 */
	public boolean deleteFile(File file)   
	{   
		boolean flag = false;
		if (file.exists())   
		{   
			//判断是否是文件
			if (file.isFile()) 
			{   
				file.delete();
			} 
			else if(file.isDirectory()) 
			{   
				//否则如果它是一个目录
				//先将它的下属文件删完
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) 
				{   
					//删除子文件
					this.deleteFile(files[i]);   
				}   
			} 
			file.delete();   
			flag = true;
		}   
		return flag;
	}

	@SuppressWarnings("deprecation")
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString() + "/Download";
	}	
	
	@SuppressWarnings("deprecation")
	public String getRecordPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString();
	}

	/**
	 * Writes the bitmap as an uncompressed 24-bit BMP: a 14-byte file header, a 40-byte info
	 * header, then the pixel rows.
	 */
	static void saveBmp(Bitmap bitmap,String path) {  
        if (bitmap == null) {  
            return;  
        }  
  
        int nBmpWidth = bitmap.getWidth();  
        int nBmpHeight = bitmap.getHeight();  
  
        Log.e("", "nBmpWidth:"+nBmpWidth);
        Log.e("", "nBmpHeight:"+nBmpHeight);
        
        // Each row is width*3 + width%4 bytes, which is always a multiple of four. For example,
        // width 5 gives 15 + 1 = 16 and width 7 gives 21 + 3 = 24.
        int bufferSize = nBmpHeight * (nBmpWidth * 3 + nBmpWidth % 4);  
  
        try {  
            /* 创建文件 */  
            File file = new File(path);  
            if (!file.exists()) {  
                file.createNewFile();  
            }  
  
            FileOutputStream fileos = new FileOutputStream(path);  
  
            /* 文件头 */  
            writeWord(fileos, 0x4D42);// bfType;  
            writeDword(fileos, 14 + 40 + bufferSize);// bfSize;//大小  
            writeWord(fileos, 0);// bfReserved1;  
            writeWord(fileos, 0);// bfReserved2;  
            writeDword(fileos, 14 + 40);// bfOffBits;  
  
            /* 信息头 */  
            writeDword(fileos, 40);// biSize;  
            writeLong(fileos, nBmpWidth);// biWidth;  
            writeLong(fileos, nBmpHeight);// biHeight;  
            writeWord(fileos, 1);// biPlanes;  
            writeWord(fileos, 3 * 8);// biBitCount  
            writeDword(fileos, 0);// biCompression;  
            writeDword(fileos, 0);// biSizeImage;  
            writeLong(fileos, 0);// biXPelsPerMeter;  
            writeLong(fileos, 0);// biYPelsPerMeter;  
            writeDword(fileos, 0);// biClrUsed;  
            writeDword(fileos, 0);// biClrImportant;  
  
            byte[] buffer = new byte[bufferSize];  
  
            int red, green, blue;  
  
            // Rows are stored bottom-up, so source row nRow goes to file row height - 1 - nRow,
            // with pixels in blue, green, red order.
            for (int nRow = nBmpHeight - 1; nRow >= 0; nRow--) {  
                for (int nCol = 0; nCol < nBmpWidth; nCol++) {  
                    int pixel = bitmap.getPixel(nCol, nRow);  
                    red = Color.red(pixel);  
                    green = Color.green(pixel);  
                    blue = Color.blue(pixel);  
                    // bmp rows are stored bottom-up
                    int n = (nBmpHeight - 1 - nRow) * (nBmpWidth * 3 + nBmpWidth % 4) + nCol * 3;  
                    buffer[n] = (byte) blue;  
                    buffer[n + 1] = (byte) green;  
                    buffer[n + 2] = (byte) red;  
                }  
            }  
  
            fileos.write(buffer);  
            fileos.flush();  
            fileos.close();  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return ;  
    }
	
	/**
	 * Writes the low 16 bits least significant byte first, so 0x4D42 is written as 0x42 then 0x4D.
	 */
	protected static void writeWord(FileOutputStream stream, int value)  
			          throws IOException {  
		                byte[] b = new byte[2];  
		                b[0] = (byte) (value & 0xff);  
		                b[1] = (byte) (value >> 8 & 0xff);  
		                stream.write(b);  
		      } 
	
	/**
	 * Writes the low 32 bits least significant byte first.
	 */
	protected static void writeDword(FileOutputStream stream, long value)  
			            throws IOException {  
		            byte[] b = new byte[4];  
		            b[0] = (byte) (value & 0xff);  
		            b[1] = (byte) (value >> 8 & 0xff);  
		            b[2] = (byte) (value >> 16 & 0xff);  
		            b[3] = (byte) (value >> 24 & 0xff);  
		            stream.write(b);  
        }  
	
	/**
	 * Same little-endian 4-byte write as writeDword, used for the signed header fields.
	 */
	protected static void writeLong(FileOutputStream stream, long value)  
		            throws IOException {  
		            byte[] b = new byte[4];  
		            b[0] = (byte) (value & 0xff);  
		            b[1] = (byte) (value >> 8 & 0xff);  
		            b[2] = (byte) (value >> 16 & 0xff);  
		            b[3] = (byte) (value >> 24 & 0xff);  
		            stream.write(b);  
        }  

	/**
	 * Each finger release toggles between the full-screen video and the video with its controls.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction())
		{
			case MotionEvent.ACTION_UP:
				//Hide/Show interface
				NowScale();
				break;
				default:break;
		}
		return true;
	}
	
	/**
	 * isScale starts true, so the first tap makes the surface fill the screen and hides the
	 * buttons and list. The next tap restores the g_width by screen_height layout.
	 */
	public void NowScale() {
		isScale =! isScale;
		if (isScale) {
			// show interface
			RelativeLayout.LayoutParams paramst = new RelativeLayout.LayoutParams(g_width, screen_height);
			paramst.leftMargin = 0;
			paramst.topMargin = 0;
			mSurfaceView.setLayoutParams(paramst); 
			videobuttonCapture.setVisibility(View.VISIBLE);
			videobuttonRec.setVisibility(View.VISIBLE);
			delbtn.setVisibility(View.VISIBLE);
			analysisbtn.setVisibility(View.VISIBLE);
			comparebtn.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout.LayoutParams paramst = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mSurfaceView.setLayoutParams(paramst); 
			videobuttonCapture.setVisibility(View.INVISIBLE);
			videobuttonRec.setVisibility(View.INVISIBLE);
			delbtn.setVisibility(View.INVISIBLE);
			analysisbtn.setVisibility(View.INVISIBLE);
			comparebtn.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void StartTCP() {
		new Thread(new TCPClient()).start();
	}
	
	/**
	 * Opens MediaCodec and starts readFile directly, without the delay used by StartTCP.
	 */
	public void startvideo() {
		try {
			OpenDecoder();
		} catch (IOException e) {
			e.printStackTrace();
		}
		readFileThread = new Thread(readFile);
		readFileThread.start();
	}

	/**
	 * Stops any MP4RecordFile loop. If readFile is running it clears mflag and polls up to 30
	 * times at 100 ms, about 3 seconds, for the thread to finish before the codec is stopped and
	 * released.
	 */
	public void pausevideo() {
		//close codec
		int i = 0;
		g_startrecord = false;
		if(stopvideo == 1){
			mflag = false;
			for (i = 0; i < 30; i++) {
				if(stopvideo    == 0)
					break;
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		try {
			CloseDecoder();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Copies bytes from tmp starting at cpoffset into recBuf starting at offset. It stops after
	 * Encalen bytes, when recBuf is full, or just after a byte that completes 00 00 00 01. For
	 * example, with a start code at positions 10 to 13 past cpoffset it returns 14, and mTrans is
	 * then 0x01.
	 */
	int MergeBuffer(byte [] recBuf,int offset,byte[] tmp,int cpoffset,int Encalen)
    {
    	int j = 0;
    	while(j < Encalen && j + offset < recBuf.length)
		{
			recBuf[j+offset] = tmp[j+cpoffset];
			mTrans = (mTrans<<8) | (recBuf[j+offset]&0x000000ff);					
			j++;
			if (mTrans == 0x01)
    		{
    			break;
    		}				
		}
    	return j;
	}
    
    
	private native int SleepMS(int i);
	
	private native int InitDecoder(int width, int height);
	/**
	 * Its return value is used as the byte count of the capture data written by saveToJPG.
	 */
	private native int DecoderNal(byte[] in,int insize, byte[] out);
    private native int UninitDecoder();
    private native int JPG7231uGetJPGVideo(byte[] buf);
	private native int JPG7231uStartDecoder(Surface surface,int mode);
	private native int JPGStopDecoder();
	
	private native int GetVersion(byte[] ver);
	
	private native int JPG7231uGetJPGData(byte[] buf);
	private native int JPG7231uGetKeyValue();
	private native int JPG7231uGetBatteryValue();
	private native int JPG7231uKeyPress(String file,int type);
	
	/**
	 * Writes size bytes of buff, then a 6-byte trailer: marker bytes 0x11 to 0x14 when oil is
	 * above 1 (zeros otherwise), followed by oil and water. For example, oil 5 and water 3 append
	 * 11 12 13 14 05 03.
	 */
	public static void saveToJPG(byte[] buff, int size,String picpathname,int oil,int water) {
		File file = null;
		FileOutputStream os = null;
		byte[] buffer = new byte[6];
		//trailer: marker, oil, water
		if(oil > 1)
		{
			buffer[0] = 17;// 0x11
			buffer[1] = 18;// 0x12		
			buffer[2] = 19;// 0x13
			buffer[3] = 20;// 0x14
			buffer[4] = (byte) oil;
			buffer[5] = (byte) water;
		}
		else
		{
			buffer[0] = 0;
			buffer[1] = 0;		
			buffer[2] = 0;
			buffer[3] = 0;
			buffer[4] = (byte) oil;
			buffer[5] = (byte) water;
		}
		file = new File(picpathname);
		try {
			os = new FileOutputStream(file);
			os.write(buff, 0, size);
			os.write(buffer, 0, 6);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the bitmap over white so any transparent areas become white, then appends a
	 * quality-100 JPEG and the same 6-byte trailer as saveToJPG. The stream is opened in append
	 * mode.
	 */
	public static void saveBitmapToJPG(Bitmap bitmap, File file, int oil,
			int water) throws IOException {
		Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap1);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
		FileOutputStream outputstream = new FileOutputStream(file, true);
		bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, outputstream);
		ByteBuffer bytebuffer = ByteBuffer.allocate(6);
		if (oil > 1) {
			bytebuffer.put((byte) 0x11);
			bytebuffer.put((byte) 0x12);
			bytebuffer.put((byte) 0x13);
			bytebuffer.put((byte) 0x14);
			bytebuffer.put((byte) oil);
			bytebuffer.put((byte) water);
		} else {
			bytebuffer.put((byte) 0x00);
			bytebuffer.put((byte) 0x00);
			bytebuffer.put((byte) 0x00);
			bytebuffer.put((byte) 0x00);
			bytebuffer.put((byte) oil);
			bytebuffer.put((byte) water);
		}
		outputstream.write(bytebuffer.array());
		outputstream.close();
	}
}
