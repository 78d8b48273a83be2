/*
 * Shows one skin image, given by file path, full screen in landscape, and measures pigment,
 * moisture, oil and elasticity on it. Each of four buttons starts a stepwise pass: a displayXxx2
 * method asks faceCV to process rows up to count, shows the temporary bitmap it wrote, and posts a
 * message to the handler, which raises count by strideh and calls the same method again. When
 * count reaches HEIGHT, the processed image moves to the second view, the original returns to the
 * first, and displayXxx writes a percentage with a recommended range in the chosen language. The
 * first convertToBitmap call in onCreate sets WIDTH, HEIGHT and strideh, so it must run before any
 * pass.
 */
package com.cyrovik.mrkv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Analysis extends Activity{
	
	
	/**
	 * The source image scaled to g_width by screen_height, decoded once in onCreate; each finished
	 * pass puts it back in the first view.
	 */
	private Bitmap bmp;
	
	/**
	 * Shows the image of the current step while a pass runs.
	 */
	public ImageView mypicView1;

	/**
	 * Holds the last processed image of the most recently finished pass.
	 */
	public ImageView mypicView2;
	
	/**
	 * Full path from the "file1" extra; faceCV gets only the name from getRealName, while
	 * convertToBitmap and readFileByRandomAccess use the full path.
	 */
	private String sname1 = "";
	
	/**
	 * Deletes children before their parent because File.delete fails on a non-empty directory; the
	 * final delete also runs when the file is missing and then just returns false.
	 */
	public void deleteDirectory(File file) {
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File subfile : files) {
					if (subfile.isDirectory()) {
						deleteDirectory(subfile);
					} else {
						subfile.delete();
					}
				}
			}
		}

		file.delete();
		return;
	}
	
	
	/**
	 * Thresholds passed to faceCV; when the "addp" extra is 1 they become water 131 to 148, oil
	 * 176 and pigment 144.
	 */
	private int waterp_min = 133;
	
	private int waterp_max = 147;
	
	private int oilp = 180;
	
	private int pigmentp = 150;
	
	/**
	 * The three elasticity bounds go to both detecttanxin calls and are not changed by addp.
	 */
	private int tanxin_min = 100;	
	
	private int tanxin_max = 126;
	
	private int tanxin_max2 = 160;
	
	
	private TextView pigmentview;
	
	private TextView waterview;
	
	private TextView oilview;
	
	private TextView tanxinview;
	
	private TextView resultview;
	
	private Button analysispigmentbtn;
	
	private Button  analysiswaterbtn;
	
	private Button  analysisoilbtn;
	
	private Button  tanxinlbtn;
	
	/**
	 * Swapped in onCreate so width is the longer side, e.g. reported 720 by 1280 becomes 1280 by
	 * 720.
	 */
	int screen_width;
	
	int screen_height;
	
	int tmpsize = 0;
	
	/**
	 * Copy of useid taken after ReadNoConfig and passed to faceCV as the user id.
	 */
	String tmpNo;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			screen_width = dm.widthPixels;
			screen_height = dm.heightPixels;
			if(screen_width < screen_height)
			{
				tmpsize = screen_width;
				screen_width = screen_height;
				screen_height = tmpsize;
			
			}
		        // getExtras must not be null here; a missing "addp" reads as 0 and keeps the
		        // default thresholds.
		        Bundle bundle = this.getIntent().getExtras();
				
				sname1 = bundle.getString("file1");
				addp=bundle.getInt("addp");
				
				
				Log.e("iMVR","----------sname1-------:"+sname1+"addp:"+addp);
				
				if(addp==1)
				{
					this.waterp_min = 131;
			        this.waterp_max = 148;
			        this.oilp = 176;
			        this.pigmentp = 144;
				}

				
				// g_width, the width images are scaled to, follows the chosen layout; widths up to
				// 854 share analysis800, and 1921 to 2499 share analysis2048 and 1440.
				if(screen_width<=854)
				{ 
					setContentView(R.layout.analysis800);
					g_width = 500;
					}
				else if(screen_width>854&&screen_width<=1024)
				{
					setContentView(R.layout.analysis1024);
					g_width = 700;
				}
				else if(screen_width>1024&&screen_width<=1280)
				{
				setContentView(R.layout.analysis);
				g_width = 880;
				}
				else if(screen_width>1280&&screen_width<=1920)
				{
				setContentView(R.layout.analysis1920);
				g_width = 1440;
				}
				else if(screen_width>1920&&screen_width<=2048)
				{
				setContentView(R.layout.analysis2048);
				g_width = 1440;
				Log.e("iMVR","analysis2048-1");
				}
				else if(screen_width>1920&&screen_width<2500)
				{
				setContentView(R.layout.analysis2048);
				g_width = 1440;
				Log.e("iMVR","analysis2048-2");
				}
				else if(screen_width>=2500)
				{
				setContentView(R.layout.analysis2560);
				g_width = 1800;
				Log.e("iMVR","1800");
				}

				// These lookups must follow setContentView, so every layout chosen above has to
				// contain these ids.
				pigmentview = findViewById(R.id.analysis_color);
				oilview = findViewById(R.id.analysis_oil);
				waterview = findViewById(R.id.analysis_water);
				tanxinview = findViewById(R.id.analysis_tanxin);
				resultview = findViewById(R.id.analysis_result);

		        
				mypicView1 = findViewById(R.id.mypicture1);
				mypicView2 = findViewById(R.id.mypicture2);
				
	        
		        // Both reads must come before useid is copied and before the language switch
		        // below, which depend on their fields.
		        ReadNoConfig();
				ReadNetConfig();
				
				tmpNo = useid;
				// Storage root passed to every faceCV call.
				PATH = getSDPath();
				analysispigmentbtn = findViewById(R.id.pigment_btn);
			    
			      
			    analysiswaterbtn = findViewById(R.id.water_btn);
			     
			    analysisoilbtn = findViewById(R.id.analysis_btn);
			
			    tanxinlbtn = findViewById(R.id.elasticity_btn);
			

			    // As the first convertToBitmap call, this decides WIDTH, HEIGHT and strideh from
			    // the source image.
			    bmp = convertToBitmap(sname1, g_width, screen_height);
			    mypicView1.setImageBitmap(bmp);
			    mypicView2.setImageBitmap(bmp);
			    
			    // Working directory for the intermediate analysis images, emptied on every start
			    String tmpdir = getSDPath()+"/"+useid+"/tmpbmp";
			    File dir = new File(tmpdir);
			    if(!dir.exists())
			    {
			    	Log.e("iMVR","--------------create tmpbmp");
			    	dir.mkdirs();
			    }
			    else
			    {
			    	// Only files directly inside tmpbmp are removed; the mkdirs that follows finds
			    	// the directory already there.
			    	deleteFilesInDirectory(new File(tmpdir));
			    	dir.mkdirs();
			    }
			    
			    Log.e("iMVR","---------------------faceCV.Load------");
				// Runs once here, before any button can start a detect call.
				faceCV.Load();
				
			    // Codes 0 to 4 pick a language and any other value falls to the last branch, while
			    // the result methods handle only 0 to 5 and leave the text unchanged for other
			    // codes.
			    if(currentlanguage==0)
				{
			    	analysispigmentbtn.setText("Pigment");
				    analysiswaterbtn.setText("Moisture");
				    analysisoilbtn.setText("Oil");
				    tanxinlbtn.setText("elasticity");
				    resultview.setText("Test:Recommended");
					} 
			    else if(currentlanguage==1)
				{
					analysispigmentbtn.setText("色素");
					analysiswaterbtn.setText("水份");
					analysisoilbtn.setText("油份");
					tanxinlbtn.setText("弹性");
				    resultview.setText(" 测试数值:推荐数值");
						
				} else if(currentlanguage==2) {
					analysispigmentbtn.setText("色素");
					analysiswaterbtn.setText("水の分");
					analysisoilbtn.setText("油分");
					tanxinlbtn.setText("弾性");
				    resultview.setText("テスト値：お勧め数値");
					} else if(currentlanguage==3) {
						analysispigmentbtn.setText("색상");
						analysiswaterbtn.setText("수분");
						analysisoilbtn.setText("유분");
						tanxinlbtn.setText("탄성");
					    resultview.setText("측정결과:추천 데이터");
						} else if(currentlanguage==4) {
							analysispigmentbtn.setText("色素");
							analysiswaterbtn.setText("水份");
							analysisoilbtn.setText("油份");
							tanxinlbtn.setText("彈性");
						    resultview.setText("測試數值：推薦數值");
							} else  {
								analysispigmentbtn.setText("Pigmentos");
								analysiswaterbtn.setText("Humedad");
								analysisoilbtn.setText("Aceite");
								tanxinlbtn.setText("Flexibilidad");
							    resultview.setText("Valores de la prueba: valores recomendados");
								} 
		       tanxinlbtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Log.e("iMVR","tanxinlbtn");
						// Each run restarts from the first stride, e.g. count 90 for a 720-row
						// image; count is shared with the other three buttons, so a press drops
						// the steps still queued and restarts from its own first stride.
						handler.removeCallbacksAndMessages(null);
						count=0;
						count+=strideh;
						displaytanxin2(count);
						// The measurement being run is marked red and the other three labels
						// white.
						pigmentview.setTextColor(Color.WHITE);
						oilview.setTextColor(Color.WHITE);
						waterview.setTextColor(Color.WHITE);
						tanxinview.setTextColor(Color.RED);
					}
	

		       });
		       
		       
		       
		      analysispigmentbtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Log.e("iMVR","analysispigmentbtn");
						handler.removeCallbacksAndMessages(null);
						count=0;
						count+=strideh;
						displaypigment2(count);
						pigmentview.setTextColor(Color.RED);
						oilview.setTextColor(Color.WHITE);
						waterview.setTextColor(Color.WHITE);
						tanxinview.setTextColor(Color.WHITE);
					}
	

		       });
		      
		       
		       analysiswaterbtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Log.e("iMVR","analysiswaterbtn");
						handler.removeCallbacksAndMessages(null);
						count=0;
						count+=strideh;
						displaywater2(count);
						// Only the water button sets its label visible.
						waterview.setVisibility(View.VISIBLE);
						waterview.setTextColor(Color.RED);
						pigmentview.setTextColor(Color.WHITE);
						oilview.setTextColor(Color.WHITE);
						tanxinview.setTextColor(Color.WHITE);
					}
	

		       });

		       analysisoilbtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Log.e("iMVR","----------analysisoilbtn--------------");
						handler.removeCallbacksAndMessages(null);
						count=0;
						count+=strideh;
						displayoil2(count);
						oilview.setTextColor(Color.RED);
						pigmentview.setTextColor(Color.WHITE);
						waterview.setTextColor(Color.WHITE);
						tanxinview.setTextColor(Color.WHITE);
					}
	

		       });
			                      
	}
	/**
	 * Set from getSDPath in onCreate.
	 */
	private String PATH;
	
	

	
	/**
	 * One step of the elasticity pass: faceCV processes rows up to count and writes
	 * tmptanxin<count>.bmp, read back through the same useid directory that tmpNo copies. With
	 * HEIGHT 720 and strideh 90 it runs for counts 90, 180 and so on to 720, the last taking the
	 * else branch.
	 */
	public void displaytanxin2(int count)
	{
		Log.e("iMVR","file:"+getRealName(sname1));
		
		
		faceCV.detecttanxin2(WIDTH,count, tanxin_min, tanxin_max, tanxin_max2, tmpNo, getRealName(sname1), PATH);
		String path=getSDPath()+"/"+useid+"/tmpbmp/tmptanxin"+count+".bmp";
		Bitmap bitmap = convertToBitmap(path, g_width, screen_height);
		mypicView1.setImageBitmap(bitmap);
        // Sending a message instead of calling directly lets each step return to the main looper
        // so the view redraws, and lets a button press cancel the queue.
        if(count<HEIGHT)
        {
        	Message mes = new Message();
        	mes.what=4;
        	handler.sendMessage(mes);
        }
        else if(count>=HEIGHT)
        {
      	  mypicView2.setImageBitmap(bitmap);
    		mypicView1.setImageBitmap(bmp);
        	displaytanxin();
        }
		
	}
	
	/**
	 * Runs detecttanxin over the whole image and turns its count into a percentage, e.g. 460800 of
	 * 1280 by 720 = 921600 pixels gives 50.
	 */
	public void displaytanxin()
	{
		Log.e("iMVR","file:"+getRealName(sname1));
		
		
		// Integer division truncates, so 0.99 percent shows as 0.
		String tanxiny = Integer.toString((faceCV.detecttanxin(WIDTH,HEIGHT, tanxin_min, tanxin_max, tanxin_max2,tmpNo,getRealName(sname1), PATH))*100/(WIDTH*HEIGHT));
		if(currentlanguage==0)
		{
		String tanxinresult="elasticity:"+tanxiny+"%    (50-70)%";
		tanxinview.setText(tanxinresult);
		}
		
		else if(currentlanguage==1)
		{
		String tanxinresult="弹性:"+tanxiny+"%    (50-70)%";
		tanxinview.setText(tanxinresult);
		}
		else if(currentlanguage==2)
		{
		String tanxinresult="だんせい:"+tanxiny+"%    (50-70)%";
		tanxinview.setText(tanxinresult);
		}
		else if(currentlanguage==3)
		{
		String tanxinresult="탄력성:"+tanxiny+"%    (50-70)%";
		tanxinview.setText(tanxinresult);
		}
		else if(currentlanguage==4)
		{
		String tanxinresult="彈性:"+tanxiny+"%    (50-70)%";
		tanxinview.setText(tanxinresult);
		}
		else if(currentlanguage==5)
		{
		String tanxinresult="Flexibilidad:"+tanxiny+"%    (50-70)%";
		tanxinview.setText(tanxinresult);
		}
		
	}
	
	// The last 6 bytes of the image may hold a 0x11 0x12 0x13 0x14 marker followed by the oil and water values
	public static int readFileByRandomAccess(String fileName,int which)
    {
        // Returns the trailer's oil byte for which 0 and its water byte for any other value, or 0
        // when the marker is absent. A file under 6 bytes makes seek get a negative position,
        // which throws IOException and also yields 0. Bytes are signed, so stored values above 127
        // come back negative.
        RandomAccessFile randomFile = null;
        int Soil=0;
        int Swater=0;
        try {
        	Log.e("iMVR", "readFileByRandomAccess: fileName:"+fileName);
            randomFile = new RandomAccessFile(fileName, "r");
            randomFile.seek(randomFile.length()-6);
            byte[] bytes = new byte[6];
            randomFile.read(bytes);
            Log.e("iMVR", "bytes[0]:"+bytes[0]+"bytes[1]:"+bytes[1]+"bytes[2]:"+bytes[2]+"bytes[3]:"+bytes[3]);
            if(bytes[0]==0x11&&bytes[1]==0x12&&bytes[2]==0x13&&bytes[3]==0x14)
            {
	            {
	            	 Soil = bytes[4];
	            	 Swater = bytes[5];
	            }
	            Log.e("iMVR", "readFileByRandomAccess: oil:"+Soil+"water:"+Swater);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Soil=0;
            Swater=0;
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e1) {
                }
            }
        }
        if (which == 0)
    	  return Soil;
      else
    	  return Swater;
    }
	

	/**
	 * A trailer value is preferred; 0 means none was found, so detectoil measures the image
	 * instead, e.g. a stored 12 shows "Oil:  12%    (7-15)%".
	 */
	public void displayoil()
	{
		Log.e("iMVR","file:"+getRealName(sname1));
		int readed_oil=readFileByRandomAccess(sname1, 0);
		String oily;
		if(readed_oil != 0){
			oily = Integer.toString(readed_oil);
		}else{
			oily = Integer.toString((faceCV.detectoil(WIDTH,HEIGHT,oilp,tmpNo,getRealName(sname1), PATH))*100/(WIDTH*HEIGHT));
		}
		if(currentlanguage==0)
		{
		String oilresult="Oil:  "+oily+"%    (7-15)%";
		oilview.setText(oilresult);
		}
		else if(currentlanguage==1)
		{
		String oilresult="油份:  "+oily+"%    (7-15)%";
		oilview.setText(oilresult);
		}
		else if(currentlanguage==2)
		{
		String oilresult="ゆぶん:"+oily+"%    (7-15)%";
		oilview.setText(oilresult);
		}
		else if(currentlanguage==3)
		{
		String oilresult="유분:"+oily+"%    (7-15)%";
		oilview.setText(oilresult);
		}
		else if(currentlanguage==4)
		{
		String oilresult="油份:"+oily+"%    (7-15)%";
		oilview.setText(oilresult);
		}
		else if(currentlanguage==5)
		{
		String oilresult="Aceite:"+oily+"%    (7-15)%";
		oilview.setText(oilresult);
		}
		
		

		
	}
	
	/**
	 * Same order as displayoil: trailer water value first, otherwise detectwater with the water
	 * range over the full image.
	 */
	public void displaywater()
	{
		Log.e("iMVR","file---->:"+getRealName(sname1));
		int readed_water=readFileByRandomAccess(sname1, 1);
		String wateri;
		if(readed_water != 0)
		{
			wateri = Integer.toString(readed_water);
		}
		else
		{
			wateri = Integer.toString(faceCV.detectwater(WIDTH,HEIGHT, waterp_min, waterp_max,tmpNo,getRealName(sname1), PATH)*100/(WIDTH*HEIGHT));
		}
		Log.e("iMVR","aaaaaaaaaaaaaaaaa");
		if(currentlanguage==0)
		{
		wateri+="%    (10-15)%";
		waterview.setText("Moisture:  "+wateri);
		}
		else if(currentlanguage==1)
		{
		wateri+="%    (10-15)%";
		waterview.setText("水份:  "+wateri);
		}
		else if(currentlanguage==2)
		{
		wateri+="%    (10-15)%";
		waterview.setText("すいぶん:"+wateri);
		}
		else if(currentlanguage==3)
		{
		wateri+="%    (10-15)%";
		waterview.setText("수분:"+wateri);
		}
		else if(currentlanguage==4)
		{
		wateri+="%    (10-15)%";
		waterview.setText("水份:  "+wateri);
		}
		else if(currentlanguage==5)
		{
		wateri+="%    (10-15)%";
		waterview.setText("Humedad:"+wateri);
		}
		
	}
	
	/**
	 * Example for a 1280 by 720 image: 5000 detected pixels gives 500000/921600 = 0, then
	 * 5000000/921600 = 5, shown with the same percent sign; 50 pixels stays 0 after all three
	 * tries.
	 */
	public void displaypigment()
	{
		Log.e("iMVR","file:"+getRealName(sname1));
		int detected =faceCV.detectpigment(WIDTH,HEIGHT,pigmentp,tmpNo,getRealName(sname1), PATH);
		int pigi =detected*100/(WIDTH*HEIGHT);
		// Small values are shown with a larger scale so they do not read as 0
		if(pigi< 1)
		{
			pigi =detected*1000/(WIDTH*HEIGHT);
		}
		if(pigi< 1)
		{
			pigi =detected*10000/(WIDTH*HEIGHT);
		}
		String pigmenti = Integer.toString(pigi);
		if(currentlanguage==0)
		{
		String pigmentresult="Pigment: "+pigmenti+"%    (20-30)%";
		pigmentview.setText(pigmentresult);
		}
		else if(currentlanguage==1)
		{
		String pigmentresult="色素: "+pigmenti+"%    (20-30)%";
		pigmentview.setText(pigmentresult);
		}
		else if(currentlanguage==2)
		{
		String pigmentresult="しきそ:"+pigmenti+"%    (20-30)%";
		pigmentview.setText(pigmentresult);
		}
		else if(currentlanguage==3)
		{
		String pigmentresult="색소: "+pigmenti+"%    (20-30)%";
		pigmentview.setText(pigmentresult);
		}
		else if(currentlanguage==4)
		{
		String pigmentresult="色素: "+pigmenti+"%    (20-30)%";
		pigmentview.setText(pigmentresult);
		}
		else if(currentlanguage==5)
		{
		String pigmentresult="Pigmentos: "+pigmenti+"%    (20-30)%";
		pigmentview.setText(pigmentresult);
		}
		
	}
	
	/**
	 * One step of the oil pass; message 1 makes the handler call it again with the next count.
	 */
	public void displayoil2(int count)
	{
		Log.e("iMVR","displayoil2 file:"+getRealName(sname1));
		faceCV.detectoil2(WIDTH,count,oilp,tmpNo,getRealName(sname1), PATH);
		String path=getSDPath()+"/"+useid+"/tmpbmp/tmpoil"+count+".bmp";
		Log.e("iMVR",path);
		Bitmap bitmap = convertToBitmap(path, g_width, screen_height);
		mypicView1.setImageBitmap(bitmap);
		


        if(count<HEIGHT)
        {
		Message mes = new Message();
		mes.what=1;
		handler.sendMessage(mes);
        }
        else if(count>=HEIGHT)
        {
      	  mypicView2.setImageBitmap(bitmap);
    		mypicView1.setImageBitmap(bmp);
        	displayoil();
        }
		
	}
	
	/**
	 * One step of the water pass, chained through message 2.
	 */
	public void displaywater2(int count)
	{
		Log.e("iMVR","file:"+getRealName(sname1));
		faceCV.detectwater2(WIDTH,count,waterp_min,waterp_max,tmpNo,getRealName(sname1), PATH);
		String path=getSDPath()+"/"+useid+"/tmpbmp/tmpwater"+count+".bmp";
		Bitmap bitmap = convertToBitmap(path, g_width, screen_height);
		mypicView1.setImageBitmap(bitmap);
		
        if(count<HEIGHT)
        {
		Message mes = new Message();
		mes.what=2;
		handler.sendMessage(mes);
        }
        else if(count>=HEIGHT)
        {
      	  mypicView2.setImageBitmap(bitmap);
      		mypicView1.setImageBitmap(bmp);
          	displaywater();
        }
		
	}
	
	/**
	 * One step of the pigment pass, chained through message 3.
	 */
	public void displaypigment2(int count)
	{
		Log.e("iMVR","file:"+getRealName(sname1));
		faceCV.detectpigment2(WIDTH,count,pigmentp,tmpNo,getRealName(sname1), PATH);
		String path=getSDPath()+"/"+useid+"/tmpbmp/tmppigment"+count+".bmp";
		Bitmap bitmap = convertToBitmap(path, g_width, screen_height);
		mypicView1.setImageBitmap(bitmap);
        if(count<HEIGHT)
        {
		Message mes = new Message();
		mes.what=3;
		handler.sendMessage(mes);
        }
        else if(count>=HEIGHT)
        {
      	  mypicView2.setImageBitmap(bitmap);
      		mypicView1.setImageBitmap(bmp);
          	displaypigment();
        }
		
	}
	
	
	
	/**
	 * Goes one level only; File.delete fails on a subdirectory that still holds files, so it
	 * stays.
	 */
	public void deleteFilesInDirectory(File dir){
		if(dir.isDirectory()){
			String[] fileNames = dir.list();
			for(String fileName : fileNames){
				File file = new File(dir,fileName);
				file.delete();
			}
		}
	}
	
	
	  /**
	   * Defaults until the first convertToBitmap call replaces them with the source image size.
	   */
	  int WIDTH = 1280;
	  
	  int HEIGHT = 720;
	  
	  /**
	   * Cleared by the first convertToBitmap call so later decodes of step images leave WIDTH,
	   * HEIGHT and strideh alone.
	   */
	  public boolean first = true;

	  // Advances the step-by-step analysis by one stride per message
	  private Handler handler = new Handler() {
		  // Created as an activity field, so it runs on the main thread; what 1 to 4 map to oil,
		  // water, pigment and elasticity.
		  public void handleMessage(Message msg) {   
		   super.handleMessage(msg);
		   
		   switch(msg.what)
		   {
			   case 1:
				
			   count = Math.min(count + strideh, HEIGHT);
			   // The last step is clamped to HEIGHT, e.g. HEIGHT 100 with strideh 12 steps
			   // 96 then 100; the result text is drawn from inside that step.
			   if(count<=HEIGHT)
				   displayoil2(count);
			   break;
			   
			   case 2:
				
			   count = Math.min(count + strideh, HEIGHT);
			   if(count<=HEIGHT)
				   displaywater2(count);
			   break;
			   
			   case 3:
				
			   count = Math.min(count + strideh, HEIGHT);
			   if(count<=HEIGHT)
				   displaypigment2(count);
			   break;
		   
			   case 4:
				
			   count = Math.min(count + strideh, HEIGHT);
			   if(count<=HEIGHT)
				   displaytanxin2(count);
			   break;
		   }
		  }
		 };

	
	/**
	 * Row limit of the running pass, shared by all four passes and reset by each button.
	 */
	public int count = 0;
	
	/**
	 * Replaced by HEIGHT/8, giving eight steps when HEIGHT divides by 8 and a ninth clamped step
	 * otherwise, e.g. 100 rows give 12, so steps 12 to 96 and then 100.
	 */
	int strideh = 80;
	
	
	
	
	/**
	 * Target width for every displayed bitmap, set by the layout branch in onCreate.
	 */
	private int g_width = 0;
	
	/**
	 * Decodes twice: first bounds only to read the size, then the pixels at the sampled size. A
	 * ratio under 2 truncates to 0 or 1, and BitmapFactory treats any value up to 1 as full size.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		
		Log.e("iMVR","path:"+path);
		// The first decoded image defines the analysis size and step height
		if(first==true)
		{
		first = false;
		WIDTH = width;
		HEIGHT = height;
		strideh = (height)/8;
		Log.e("iMVR","---->width:"+width+"--->height:"+height+"strideh:"+strideh);
		}
		
		float scaleWidth = 0.f, scaleHeight = 0.f;
		scaleWidth = ((float) width) / w;
		scaleHeight = ((float) height) / h;
		// The ratio is truncated to an int before it is used as inSampleSize, e.g. 2560/880 and
		// 1440/720 give 2.9 and 2.0, so every second pixel is decoded; createScaledBitmap then
		// stretches it to exactly w by h without keeping the aspect ratio.
		int scale = (int) Math.max(scaleWidth, scaleHeight);

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		// A plain reference keeps the decoded bitmap until it is scaled; null when the file is
		// missing or does not decode, and the view then shows nothing.
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null)
			return null;
		return Bitmap.createScaledBitmap(bmp, w, h, true);
	}
	
	
	  /**
	   * Counts characters back from the end until a '/', so "/sd/u/a.bmp" gives "a.bmp" and a
	   * trailing '/' gives an empty string; null is returned as null.
	   */
	  public String getRealName(String fileName) { 
	         if (fileName != null) {
	             int lastSeparator = fileName.length() - 1;
	             int length = 0;
	             for (int i = lastSeparator; i > 0; i--) {
	                 if (fileName.charAt(i) != '/') {
	                	 length++;
	                 } 
	            	 else {
	                     break;
	                 }
	             }
	             fileName = fileName.substring(lastSeparator + 1 - length);
	         }
	         return fileName;
	  }
	  
	  

	 /**
	  * Recursive delete that returns false only when the path does not exist, and true even if
	  * some deletes fail.
	  */
	 public boolean deleteFile(File path) {
	    if (!path.exists()) {
	     return false;
	    }
	    if (path.isFile()) {
	     path.delete();
	    }
	    if (path.isDirectory()) {
	     File[] files = path.listFiles();
	     for (int i = 0; i < files.length; i++) {
	      deleteFile(files[i]);
	     }
	    }
	    path.delete();
	    return true;
	 }
	 
	 /**
	  * When external storage is not mounted sdDir stays null and toString throws
	  * NullPointerException.
	  */
	 public String getSDPath(){ 
	        File sdDir = null; 
	        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	        if (sdCardExist)     
	        {                               
	          sdDir = Environment.getExternalStorageDirectory();
	       }  
	        return sdDir.toString()+"/Download"; 
	   } 
	

	/**
	 * Default user id, replaced from "wifiusrid" preferences; names the per-user folder holding
	 * tmpbmp.
	 */
	String useid="13500000000";
	
	/**
	 * Language code from "MLGwifi0" preferences, read in ReadNetConfig.
	 */
	int currentlanguage = 0;
	
	int currentresolution = 0;
	
	int currentvideoformat = 0;
	
	int currentworkmode = 0;
	
	long currentNo = 13500000000L ;
	
	int bmpw = 0;
	int bmph = 0;
		
	/**
	 * Reads the number and user id from "wifiusrid"; it always returns true.
	 */
	private boolean ReadNoConfig(){

	    	SharedPreferences perferences = this.getSharedPreferences("wifiusrid",Context.MODE_PRIVATE);
	
	    	currentNo = perferences.getLong("No",13500000000L);
	    	useid = perferences.getString("useid","13500000000");
	    	
	    	return true;
	    	
		}	
	
	/**
	 * Reads format, language, resolution and work mode from "MLGwifi0", defaulting to 1, 0, 0 and
	 * 0; it always returns true.
	 */
	private boolean ReadNetConfig(){
		
    	SharedPreferences perferences = this.getSharedPreferences("MLGwifi0",Context.MODE_PRIVATE);
    	
    	currentvideoformat = perferences.getInt("formattype",1);
    	
    	currentlanguage = perferences.getInt("languagetype",0);
    	
    	currentresolution = perferences.getInt("resolution",0);
    	
    	currentworkmode = perferences.getInt("workmode",0);
    	
    	return true;
    	
		}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	  super.onConfigurationChanged(newConfig);
	}
	/**
	 * Back or home opens FacedetectActivity and finishes this screen, and the key is still passed
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	  if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME)
	  {
		Intent intent = new Intent();
	  intent.setClass(Analysis.this, FacedetectActivity.class);
	    startActivity(intent);
	   finish();
	  }
	  return super.onKeyDown(keyCode, event);
	}

	/**
	 * Read from the "addp" extra; 1 selects the second set of water, oil and pigment thresholds.
	 */
	private int addp=0;

}
