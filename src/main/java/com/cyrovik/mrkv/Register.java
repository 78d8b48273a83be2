/*
 * Keeps a list of user records in a JSON file under external storage and lets the screen add,
 * find, delete and reset them before moving on to other activities. Seven parallel string lists
 * hold the records in memory, one entry per user at the same index, and the phone list also feeds
 * the spinner through its adapter. On start the saved file number picks the file, a one-user seed
 * file is written if it is missing, and the file is parsed into the lists. Each add or delete
 * changes the lists and then rewrites the whole file from them, while search reads the file again.
 * SharedPreferences hold the file number, the chosen user and network settings read for the layout
 * and for the video screen.
 */
package com.cyrovik.mrkv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen whose buttons share the in-memory lists, the spinner adapter and the current JSON
 * file path held in fields.
 */
public class Register extends Activity {
	public EditText phone;
	public EditText weixin;
	public EditText uname;
	public EditText email;
	public EditText detail;
	public EditText  date;
	/**
	 * The seven lists must stay the same length: each add or remove touches all of them at one
	 * index, and fillEdits and getJSONObject read all seven at that index.
	 */
	private List<String> phone_list;
	private List<String> name_list;
	private List<String> email_list;
	private List<String> weixin_list;
	private List<String> male_list;
	private List<String> date_list;
	private List<String> detail_list;
	
	private ArrayAdapter<String> adapter_name;
	private Spinner mSpinner1;
	private RadioGroup  RadioworkGroup; 
	private RadioButton radioBtn1,radioBtn2; 
	private int mCount;//总数
	
	ArrayList<String> strlist = new ArrayList<String>();
	ArrayList<User > village=new ArrayList<User>();
	 /**
	  * Same value as the seed record's phone and the number the delete dialog refuses; login
	  * overwrites it with the typed phone.
	  */
	 String useid = "13500000000";
	 /**
	  * Parsed from the phone field on login and delete; it is saved to preferences and passed to
	  * the video screen.
	  */
	 long currentNo = 13500000000L;
	 int currentlanguage = 0;
	 int currentresolution=0;
	 String currentip="192.168.1.1";
	 int currenvideo=0;
	 int currentvideoformat;
	 int currentworkmode=0;
	/**
	 * Sex code stored with each record: "0" for the man radio button, "1" for women; it starts as
	 * "0".
	 */
	String  g_male = "0";
	int  g_currentcount = 0;
	int g_fileno = 0;
	SharedPreferences sharedPreferences;
	 private SharedPreferences.Editor editor;
	   int screen_width,screen_height;
		/**
		 * Both paths are built while the object is constructed, before onCreate; onCreate replaces
		 * jsonfilename with the name derived from the saved file number before any read or write.
		 */
		public String jsondir = getSDPath()+"/mrkusr";
		public String jsonfilename = getSDPath()+"/mrkusr/mrkjason7.txt"; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below must keep this order: ReadNetConfig before setContentView, view lookups
        // and list creation before parseJson, and parseJson before any handler uses adapter_name.
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The two display sizes are stored here only to be passed to the video screen as the width
		// and high extras on login.
		screen_width = dm.heightPixels;
		screen_height = dm.widthPixels;
		Log.e("iMVR", "screen_width1:" + screen_width);
		Log.e("iMVR", "screen_height1:" + screen_height);
        // Run before setContentView because currentlanguage chooses the layout; a missing
        // preference gives 1, so the second layout is used until the setting is saved.
        ReadNetConfig();

		// Values 0, 1 and 2 pick their own layouts and any other value falls to the last one;
		// every layout must carry the view ids looked up below.
		if (currentlanguage == 0){
			//英文
			setContentView(R.layout.register );
			
		}else if(currentlanguage == 1){
			setContentView(R.layout.registercn );
			//中文
		}else 	if(currentlanguage == 2){
			//日文
			setContentView(R.layout.registerj );
		}else{
			//韩文
			setContentView(R.layout.registerk );	
		}
				
        phone=findViewById(R.id.phone);
        uname=findViewById(R.id.uname );
        email=findViewById(R.id.email );
        weixin=findViewById(R.id.weixin );
        date=findViewById(R.id.date);
        detail=findViewById(R.id.detail);
        mSpinner1 = findViewById(R.id.Spinner);
        RadioworkGroup=findViewById(R.id.myworkmodeGroup); 
        
    	// Lists are created empty here and filled by parseJson, which appends rather than
    	// replaces.
    	phone_list = new ArrayList<String>();
    	name_list = new ArrayList<String>();
    	email_list = new ArrayList<String>();
    	weixin_list = new ArrayList<String>();
    	male_list = new ArrayList<String>();
    	date_list = new ArrayList<String>();
    	detail_list = new ArrayList<String>();
        // Restricts the phone field to digits so that login and delete can usually parse it as a
        // long.
        phone.setInputType(android.text.InputType.TYPE_CLASS_NUMBER );
        
		Button registerbtn =findViewById(R.id.registerbtn);
		Button delbtn = findViewById(R.id.delbtn);
		Button loginbtn =findViewById(R.id.loginbtn);
		Button callbtn =findViewById(R.id.callbtn);
		Button emailbtn =findViewById(R.id.emailbtn);
		Button loaddefaultbtn =findViewById(R.id.loaddefaultbtn);
		Button searchbtn =findViewById(R.id.searchbtn);
		Button usrprotocolbtn =findViewById(R.id.usrprotocolbtn);

	   	// With no saved number g_fileno is 0, so the first file used is mrkjason0.txt.
	   	ReadFileno();
	 	jsonfilename=getSDPath()+"/mrkusr/mrkjason"+String.valueOf(g_fileno)+".txt"; 
	   	 // Creates the mrkusr folder with any missing parents so that the seed file below can be
	   	 // written.
	   	 if (!fileIsExists(jsondir)) { 
	          File jsonfile = new File(jsondir);
	        if (!jsonfile.exists()) {
	        	jsonfile.mkdirs();
	        }
		 }

	 	   // A missing data file is replaced by the one-user seed, so a fresh install starts with
	 	   // one record and mCount 1.
	 	   if (!fileIsExists(jsonfilename)) { 
	 		   JSONObject jsonObject = createJSONObject();
	           writeJSONObjectToSdCard(jsonObject);
	 	   }
	       
	       // A read or parse failure is handled inside parseJson, which moves to a new file or
	       // falls back to the seed; either way the spinner adapter gets set.
	       parseJson(readJson(jsonfilename));

	        
	        // Only updates g_male; the value is stored with a record when register is pressed.
	        RadioworkGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
	        	
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	            	if (R.id.man == checkedId) {
	            		g_male = "0";
	                }   
	               if (R.id.women == checkedId) {  
	            	   g_male = "1";
	                }
	            }  
	        });  

		registerbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
	        // Phone and name are required; email, weixin, date and detail may be empty. A phone
	        // already in the list is not rejected, and search and delete then find its first
	        // entry.
	        if( !phone.getText().toString().equals("") && !uname.getText().toString().equals("") ){

	        	 // The phone goes first because the adapter shows phone_list, so the spinner sees
	        	 // the new item when notified.
	        	 phone_list.add(phone.getText().toString());
	            adapter_name.notifyDataSetChanged();
	        	 name_list.add(uname.getText().toString());
	        	 email_list.add(email.getText().toString());
	        	 weixin_list.add((weixin.getText().toString()));
	        	 male_list.add(g_male);
	        	 date_list.add(date.getText().toString());
	        	 detail_list.add(detail.getText().toString());
	        	 
	        	 // mCount grows only after all seven lists have the entry, keeping it equal to
	        	 // their length; updateEdits then selects the new last entry and SaveConfigure
	        	 // rewrites the file with it.
	        	 mCount++;
	     	   updateEdits(mCount-1);
	     	   SaveConfigure();
	        }	    	
        }

		});


        usrprotocolbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        // The editor is kept in the field because the agree button in showDialog and
		        // onClickAgree write through it, so this must run before either is clicked.
		        SharedPreferences sharedPreferences = getSharedPreferences("is", Context.MODE_PRIVATE);
		        sharedPreferences.getBoolean("isfer", true);
		        editor = sharedPreferences.edit();
		        showDialog();
			}
			});

	        // Deletion happens only after the user confirms in ShowDelUserHintDialog.
	        delbtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
			        ShowDelUserHintDialog();
				}
				});   
				
			// Asks before loaddefaultdlg deletes the current data file.
			loaddefaultbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loaddefaultdlg();
				}
			});
				
		emailbtn.setOnClickListener(new OnClickListener() {
			 public void onClick(View view) { 
				Intent intent = new Intent();
		     	intent.setClass(Register.this,EmailActivity.class);
		     	Bundle  bundle = new Bundle();
		     	// Passes the email field's text to the email screen under the key "sendto"; this
		     	// screen then closes.
		     	bundle.putString("sendto",email.getText().toString());
		 		intent.putExtras(bundle);
		 		startActivity(intent);
		 		finish();
		 	 } }); 

		
		 callbtn.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {  
		 // ACTION_CALL starts the call directly instead of opening the dialer, which Android
		 // allows only when the app holds the call-phone permission.
		 Intent intent1 = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ phone.getText().toString())); 
		 startActivity(intent1); 
		 }   });  
		
		 searchbtn.setOnClickListener(new OnClickListener() { 
			 public void onClick(View view) { 
			
				final String mphone = phone.getText().toString();
				// Search reads the file rather than the lists; since every add and delete rewrites
				// the file from the lists in the same order, the returned index also fits the
				// lists and the spinner.
				String getjsonstr = readJson(jsonfilename);
				// Also resets mCount from the file's count field as a side effect.
				int searchcurrentcount = getcurrentjson(getjsonstr,mphone);
				// -1 means no record had this exact phone text, or the file could not be parsed.
				if (searchcurrentcount == -1){
					Toast toast = Toast.makeText(getApplicationContext(), "No user!", Toast.LENGTH_LONG);
			        toast.setGravity(Gravity.CENTER, 0, 0);
			        toast.show();
			        return;
				}else{
				   	   updateEdits(searchcurrentcount);
				   	   g_currentcount = searchcurrentcount;
					}
			
				
			 } }); 	 
		
			 loginbtn.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 // An empty or non-numeric phone field logs nobody in.
				 try {
					 currentNo = Long.parseLong(phone.getText().toString());
				 } catch (NumberFormatException e) {
					 return;
				 }
				 useid = phone.getText().toString();
				 // Saves currentNo and useid so that they outlast this screen.
				 SaveNoConfig();
			    	  // Each phone gets its own folder under the Download path; the delete dialog
			    	  // later deletes this folder and treats its existence as proof the user
			    	  // exists.
			    	  String PathUSB = getSDPath()+"/"+phone.getText().toString();
			    	  File file2 = new File(PathUSB);
			          if (!file2.exists()) {
			              file2.mkdirs();
			         }
	
			    	// Read again so the extras below carry the newest network and video settings.
			    	ReadNetConfig();
				 
			      Intent intent = new Intent();
			      intent.setClass(Register.this,Video.class);
			      Bundle  bundle = new Bundle();
			      bundle.putInt("type", 1);
			      bundle.putString("IP", currentip);
			      // The PORT extra carries the phone text and CHANNEL the same number as a long.
			      bundle.putString("PORT" ,useid);
			      bundle.putInt("CHANNELS" ,currenvideo);
			      bundle.putLong("CHANNEL" ,currentNo);         
			      bundle.putInt("width" ,screen_width);         
			      bundle.putInt("high" ,screen_height);         
			      intent.putExtras(bundle);        
			      startActivity(intent);
			      finish();
			    
			}
			});


			 // Selecting a spinner row loads that record into the fields; the row position is the
			 // index into all seven lists.
			 mSpinner1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
				  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				        g_currentcount = position ;
				        fillEdits(position);
				        }
				   public void onNothingSelected(AdapterView<?> parent) {
				        }
				});


	}
	

    /**
     * Non-cancelable consent dialog: agree saves isfer as false and opens the face-detect screen,
     * back closes this screen, and both link texts open the same asset text.
     */
    private void showDialog() {
        // 创建AlertDialog用于显示隐私权政策相关条例
        AlertDialog.Builder privacy = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_privacy_show2, null);
        privacy.setView(dialogView);
        TextView butOK = dialogView.findViewById(R.id.but_ok);
        TextView butBack = dialogView.findViewById(R.id.but_return);
        TextView Yinsi = dialogView.findViewById(R.id.YinSi);
        TextView Yonghu = dialogView.findViewById(R.id.YongHu);
        // 对话框不可取消
        privacy.setCancelable(false);
        // show() builds and displays the dialog, so its window exists and can be changed on the
        // next lines.
        AlertDialog dialog = privacy.show();
        //使其完全透明
        Window window = dialog.getWindow();
        window.getDecorView().setBackground(null);
        // 阅读并同意
        butOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击同意后，将 isfer 保存为 false
                editor.putBoolean("isfer", false);
                // commit writes synchronously before the next activity starts; editor must have
                // been set by the protocol button handler.
                editor.commit();
                // 跳转到 FacedetectActivity
                Intent intent = new Intent();
                intent.setClass(Register.this,FacedetectActivity.class );
                startActivity(intent);
                finish();
            }
        });
        // 拒绝并离开
        butBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击退出后，关闭当前界面
            	finish();
            }
        });
        //隐私政策
        Yinsi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示隐私权政策
            	showPrivacy("yszc.txt");
            }
        });
        //用户协议，同样显示隐私权政策
        Yonghu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示隐私权政策
              	showPrivacy("yszc.txt");
            }
        });
    }
    /**
     * Set by showPrivacy and dismissed by onClickAgree, so onClickAgree works only after
     * showPrivacy has run.
     */
    AlertDialog dialog ;
    /*
     * initAssets执行过程，输入特定的file，
     * 从assets中读取，返回String 
     * */
    public String initAssets(String file){
    	// Returns null when the asset cannot be opened; the IOException is only printed.
    	String body = null;
    	try {
			body = getString(getAssets().open(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body;
	}

 

    //读取输入流的文本内容，每行后加换行
    public static String getString(InputStream is){
        // Reads the stream as UTF-8, adding a newline after every line including the last, so
        // "a\nb" becomes "a\nb\n"; UTF-8 is a charset every Java platform must support.
        InputStreamReader isr;
        try {
            isr = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            isr = null;
        }
        BufferedReader br = new BufferedReader(isr);
        String str=null;
        StringBuffer sb=new StringBuffer("");
        try {
            while ((str=br.readLine())!=null){
                sb.append(str);
                sb.append("\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    //点击同意后，将存储的编辑器中的boolean值改为false，并关闭窗口
    public void onClickAgree(View v) {
        // Same preference change as the agree button in showDialog, but this closes the privacy
        // dialog instead of leaving the screen.
        editor.putBoolean("isfer", false);
        editor.commit();
        // 关闭对话框
        dialog.dismiss();
    	
    	
    }
    // 点击拒绝后，关闭当前界面
    public void onClickDisagree(View v) {
    	// Closes this screen without saving any preference.
    	finish();
    }
    /*
	 * 设置隐私权政策文件显示
	 * 声明权限政策窗口
	 * showPrivacy执行过程，输入特定的file， 设置布局文件，
	 * 进行分布，最终显示设置好的view 
	 * 
	 * */
    public void showPrivacy(String file) {
        // A null body from initAssets leaves the content view with no text.
        String user_body = initAssets(file);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_privacy_show, null);
        TextView title = dialogView.findViewById(R.id.tv_title);
        title.setText("个人信息保护指引");
        TextView content = dialogView.findViewById(R.id.tv_content);
        content.setText(user_body);

        // The dialog must be shown before its window attributes are changed below.
        dialog = new AlertDialog.Builder(this)
                .setView(dialogView).show();
        //这里设置宽和高
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Sized from the screen: on a 1080 by 1920 display the dialog is 864 wide and 960 high.
        attributes.width = dm.widthPixels * 4 / 5;
        attributes.height = dm.heightPixels * 1 / 2;
        dialog.getWindow().setAttributes(attributes);
        //背景透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


    }
	/**
	 * Removes a folder tree depth-first: files are deleted and subfolders handled by recursion
	 * before the folder itself, since a folder must be empty to be deleted.
	 */
	public static void deleteDirWithFile(File dir) {
	    if (dir == null || !dir.exists() || !dir.isDirectory())
	        return;
	    // A null, missing or non-folder argument has already returned above.
	    for (File file : dir.listFiles()) {
	        if (file.isFile())
	            file.delete(); // 删除所有文件
	        else if (file.isDirectory()) 
	            deleteDirWithFile(file); // 递规的方式删除文件夹
	    }
	    // Deleted last, after its contents are gone.
	    dir.delete();// 删除目录本身
	} 

	/**
	 * Moves storage to a new file whose number comes from the clock, saves that number and loads
	 * from it; parseJson calls it at most once per screen, guarded by newFileTried.
	 */
	public  void SAMSUMG()
	{
		   Calendar   calendar   =   Calendar.getInstance(); 
		    int year = calendar.get(Calendar.YEAR); 
		    int month = calendar.get(Calendar.MONTH); 
		    int day = calendar.get(Calendar.DAY_OF_MONTH); 
		    int hour = calendar.get(Calendar.HOUR_OF_DAY); 
		    int minute = calendar.get(Calendar.MINUTE); 
		    int second = calendar.get(Calendar.SECOND); 
		 
		     // Minutes and seconds only, giving 0 to 3599; at 12:34:56 the number is 34*60+56 =
		     // 2096, so the file is mrkjason2096.txt.
		     g_fileno =  minute*60+second;
		     SaveFileno();
		 	  	// Reassigned before the write below, because writeJSONObjectToSdCard always writes
		 	  	// to the current jsonfilename.
		 	  	jsonfilename=getSDPath()+"/mrkusr/mrkjason"+String.valueOf(g_fileno)+".txt"; 
		 	   // An existing file under the new number is kept and parsed as is.
		 	   if (!fileIsExists(jsonfilename)) { 
		 		   JSONObject jsonObject = createJSONObject();
		           writeJSONObjectToSdCard(jsonObject);
		 	   }
		       // parseJson appends to the lists; a failed parse has emptied them.
		       parseJson(readJson(jsonfilename));

	}
		
	  /**
	   * Any exception while checking counts as not existing.
	   */
	  public boolean fileIsExists(String path){
			    try{  
			     File f=new File(path);  
			     if(f.exists())
			     {  
			         Log.i("iMVR", "yes!" );
			    	 return true;
			     }
			     else
			     {
			    	 Log.i("iMVR","No" );
			    	 return false;
			     } 
			 }  
			 catch (Exception e){  
				Log.i("iMVR", "error!" );
				return false;
			}  
	     }

  /**
   * Returns the index of the first User entry whose phone equals the given text exactly, or -1.
   */
  private int getcurrentjson(String str,String phone)  {
      JSONArray jsonArray;
	try {
		 JSONObject  jsonObject =   new JSONObject ( str );
		  // Overwrites mCount, so a search also resets the record count to the file's count field.
		  mCount = jsonObject.getInt("count");
		 
		    Log.e("iMVR", "count:" + mCount);
		 
    	  jsonArray =  jsonObject.getJSONArray("User");
          // Scans in file order, so with duplicate phones the earliest entry wins.
          for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject jsonObj = jsonArray.getJSONObject(i);
              String pho= jsonObj.getString("phone");
             if(pho.equals(phone))
             {
            	 return i;  
             }
           }
      } catch (JSONException e) {
          System.out.println("Jsons parse error !");
          e.printStackTrace();
       }

	// Reached both when nothing matched and when the JSON could not be parsed.
	return  -1;
}

  /**
   * Resets the data: the current JSON file is deleted and the face-detect screen opens; when this
   * screen starts again the missing file is replaced by the seed.
   */
  private void  loaddefaultdlg(){
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      //通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
      builder.setIcon(R.drawable.icon); 
      //设置Title的图标
      builder.setTitle("");
      //设置Title的内容
      builder.setMessage("loaddefault?"); 

      //设置Content来显示一个信息
      builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          //设置一个PositiveButton
          public void onClick(DialogInterface dialog, int which) {
        	  
        	  // Only the current file under jsonfilename is deleted; files under other numbers and
        	  // per-phone folders remain.
        	  File commtemp = new File(jsonfilename);
        	  // Uses this class's File overload, which reports only whether the file existed.
        	  deleteFile(commtemp);
			    Intent intent = new Intent();
	     	intent.setClass(Register.this,FacedetectActivity.class);
			startActivity(intent);
	 		finish();
          }
      });
      builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
          //设置一个NegativeButton
          public void onClick(DialogInterface dialog, int which) {
    
          }
      });
     builder.create().show();
      //显示出该对话框
  }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both leave for the face-detect screen and consume the key; every other key
        // gets the default handling.
        switch (keyCode)    {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_HOME:{  
         	    Intent intent = new Intent();
	     			intent.setClass(this,FacedetectActivity.class);
		     		startActivity(intent);
		     		finish();
	     		return true;
	     	}
        default:{  
	        return super.onKeyDown(keyCode, event);
        }
    }
    }

    public String getSDPath(){ 
        File sdDir = null; 
        boolean sdCardExist = Environment.getExternalStorageState()   
                            .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
        if   (sdCardExist)   {                               
        	sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
        }   
        // All data paths hang off this: the mrkusr folder for the JSON files and one folder per
        // phone.
        return sdDir.toString()+"/Download" ;
     }
  
    
	/**
	 * Stores the number that names the JSON file; ReadFileno reads it on the next start so the
	 * same file is used again.
	 */
	private boolean SaveFileno()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("mrkfileno", Context.MODE_PRIVATE); 
		Editor editor = sharedPreferences.edit();   
		editor.putInt("fileno", g_fileno);
	    editor.commit(); 
   	  
		return true;	
	}
	private boolean ReadFileno()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("mrkfileno", Context.MODE_PRIVATE); 
		// Default 0 selects mrkjason0.txt.
		g_fileno  = sharedPreferences.getInt("fileno", 0);
		return true;	
	}

	/**
	 * Writes the typed number as "No" and useid as "useid" in the wifiusrid preferences.
	 */
	private boolean SaveNoConfig()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("wifiusrid", Context.MODE_PRIVATE); 
		Editor editor = sharedPreferences.edit();   
		editor.putLong("No", currentNo);
		editor.putString("useid", useid);
	    editor.commit(); 
	  	  
		return true;	
	}
	

	/**
	 * Only reads these settings here; the defaults apply when a key is missing, for example
	 * languagetype 1 and formattype 1.
	 */
	private boolean ReadNetConfig() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MLGwifi0", Context.MODE_PRIVATE);

		currentip = sharedPreferences.getString("netip", "192.168.1.1");
		currenvideo = sharedPreferences.getInt("videotype", 0);
		currentvideoformat = sharedPreferences.getInt("formattype", 1);
		currentlanguage = sharedPreferences.getInt("languagetype",1);
		currentresolution = sharedPreferences.getInt("resolution", 0);
		currentworkmode = sharedPreferences.getInt("workmode", 0);

		return true;
	}
	
	/**
	 * Rewrites the whole file from the first mCount entries of the lists; called after each add
	 * and delete.
	 */
	private boolean SaveConfigure()
	{
	    	writeJSONObjectToSdCard(getJSONObject(mCount));
	    return true;
		}
	
	/**
	 * Clamps a requested index to the records that exist: with mCount 3, index 5 selects entry 2,
	 * and with mCount 0 the fields are cleared.
	 */
	private void updateEdits(int currentcount)
	   {
		   // A valid index is selected in the spinner and loaded into the fields.
		   if(currentcount< mCount)
		   {
				mSpinner1.setSelection(currentcount);
				fillEdits(currentcount);
				}
		   else
		   {
			   // Past the end: select and show the last entry.
			   if(mCount > 0)
			   {
					mSpinner1.setSelection(mCount-1);
					fillEdits(mCount-1);
  
					   }
		       else {
		  	   	 // No records: clear the fields and keep the count at zero.
		  	   	 mCount = 0;
				fillEdits(-1);
			   }
			 

			   }
	   }

	  	
	  	/**
	  	 * A non-negative index copies that record into the fields; -1 clears the text fields and
	  	 * leaves the radio group as it was.
	  	 */
	  	private void fillEdits(int nIndex) {
			if (nIndex >= 0) {	  	        
	  	        phone.setText(phone_list.get(nIndex));
	  	        uname.setText(name_list.get(nIndex));
	  	        email.setText(email_list.get(nIndex));
	  	        weixin.setText(weixin_list.get(nIndex));
			     // Only "0" means man; any other stored value checks the women button.
			     if(male_list.get(nIndex).equals("0"))	        
			             RadioworkGroup.check(R.id.man); 
			     else
			     	 RadioworkGroup.check(R.id.women); 

	  	        date.setText(date_list.get(nIndex));
	  	        detail.setText(detail_list.get(nIndex));
			} else {
				phone.setText("");
				uname.setText("");
	  	        email.setText("");
	  	        weixin.setText("");					
				date.setText("");
				detail.setText("");
			}
		}

	/** Set once SAMSUMG has moved to a new file, so that a second failure does not move again. */
	private boolean newFileTried;

	/**
	 * Appends every User entry to the seven lists and binds phone_list to the spinner; the failure
	 * path below either loads a new clock-named file or the in-memory seed.
	 */
	private void parseJson(String str)  {
        JSONArray jsonArray;
try {
	 JSONObject  jsonObject =   new JSONObject ( str );
	    // mCount comes from the count field, not the array length, so the two must match for the
	    // index-based methods to stay inside the lists.
	    mCount = jsonObject.getInt("count");
	    Log.e("iMVR", "count:" + mCount);
      // Each entry needs all seven keys; a missing one throws and sends the whole parse to the
      // failure path.
      jsonArray =  jsonObject.getJSONArray("User");
      
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String pho= jsonObj.getString("phone");
                String nam= jsonObj.getString("name");
                String ema= jsonObj.getString("email");
                String ma= jsonObj.getString("weixin");
                String male= jsonObj.getString("male");
                String dat= jsonObj.getString("date");
                String det= jsonObj.getString("detail");
         	   phone_list.add(pho);
         	   name_list.add(nam);
         	   email_list.add(ema);
         	   weixin_list.add(ma);
         	   male_list.add(male);
         	   date_list.add(dat);
         	   detail_list.add(det);
            }

           
    
            // The adapter wraps phone_list itself, so later list changes show in the spinner after
            // notifyDataSetChanged.
            adapter_name = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, phone_list);
            // 设置下拉列表的风格
            adapter_name.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinner1.setAdapter(              adapter_name);
        } catch (JSONException e) {
            System.out.println("Jsons parse error !");
            e.printStackTrace();
            // Entries read before the error are dropped with the file.
            phone_list.clear(); name_list.clear(); email_list.clear(); weixin_list.clear();
            male_list.clear(); date_list.clear(); detail_list.clear();
            // When the new file fails too (storage not writable, or a broken file under the new
            // number), the seed user is loaded from memory instead of trying yet another file.
            if (newFileTried) {
                // The seed object always parses, so this recursion ends after one call with one
                // record loaded.
                parseJson(createJSONObject().toString());
            } else {
                newFileTried = true;
                // Sets the flag first, so a failure while SAMSUMG parses the new file falls to the
                // seed branch above instead of moving again.
                SAMSUMG();
            }
         }
    }
	public String readJson(String str)  {
		File f = new File(str);
		StringBuffer sb = new StringBuffer(); 
		BufferedReader br = null;
		try {
		// Reads the file as UTF-8; a missing file is only printed, so an empty string is returned,
		// which then fails to parse.
		br = new BufferedReader(new InputStreamReader(new FileInputStream(f),"UTF-8"));
		String s = "";
		   //逐行读取并连接
		while ((s = br.readLine()) != null) {
		// Lines are joined with no separator, which still parses as JSON since newlines there are
		// only whitespace between tokens.
		sb.append(s); 
		}
		}catch(FileNotFoundException e) { 
		e.printStackTrace();
		}catch(IOException e) { 
		e.printStackTrace();
		}finally { 
		//必須執行 close 不然 android 會有資源沒釋放的錯誤訊息 
		if (br != null) {
		try {
		br.close(); 
		} catch (IOException e) {
		e.printStackTrace();
		}
		}
		}

		// Returns whatever was read before any error, possibly an empty string.
		return sb.toString();
	}
//写入文件  
public void writeFile(String fileName, String text) throws IOException {
	// FileWriter uses the platform default charset and PrintWriter adds a line terminator after
	// the text.
	FileWriter fw = new FileWriter(fileName);
	PrintWriter pw = new PrintWriter(fw);
	pw.write(text);
	pw.println();
	fw.close();
	pw.close();
}


//由列表生成json对象  
  private JSONObject getJSONObject(int count){
		// Builds the object that parseJson reads back: a count plus a User array with the seven
		// string keys per entry.
		Log.e("iMVR", "count:" + count);
	  // With no records there is nothing to build, and null is returned.
	  if(count <1)
		  return null;

		JSONObject json = new JSONObject();
	try {
	    JSONArray jsonArray = new JSONArray();
		// Reads the first count entries of every list, so count must not exceed their length.
		for(int i = 0;i<count;i++)
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", phone_list.get(i));
			jsonObject.put("name", name_list.get(i));
			jsonObject.put("email", email_list.get(i));
			jsonObject.put("weixin", weixin_list.get(i));
			jsonObject.put("male", male_list.get(i));
			jsonObject.put("date", date_list.get(i));
			jsonObject.put("detail", detail_list.get(i));
			jsonArray.put( jsonObject);
		}
		// Count is written from the argument and matches the array only because both come from the
		// same loop bound.
		json.put("count", count);
		json.put("User", jsonArray);
	} catch (JSONException e) {
		e.printStackTrace();
	}


		return json;
	  
  }
  /**
   * The one-record seed used when no data file exists and as the fallback after two failed parses.
   */
  private JSONObject createJSONObject() {
		JSONObject json = new JSONObject();
	try {
	    JSONArray jsonArray = new JSONArray();
	    	JSONObject jsonObject = new JSONObject();
			// Same value as useid's default and the number the delete dialog refuses, so this
			// record cannot be deleted.
			jsonObject.put("phone", "13500000000");
			jsonObject.put("name", "test");
			jsonObject.put("email", "");
			jsonObject.put("weixin", "");
			jsonObject.put("male", "0");
			jsonObject.put("date", "");
			jsonObject.put("detail", "");
				jsonArray.put( jsonObject );
		// Count 1 matches the single entry in the array.
		json.put("count", 1);
		json.put("User", jsonArray);
	} catch (JSONException e) {
		e.printStackTrace();
	}

		return json;
	}
  
  public void writeJSONObjectToSdCard(JSONObject mJSONObject) {
      try {
           // Always writes to the current jsonfilename.
           File txtFile = new File(jsonfilename);
           // FileOutputStream without append replaces any old content, so each call leaves exactly
           // one JSON object in the file.
           if (!txtFile.exists()) {
              txtFile.createNewFile();
           }
          // try-with-resources closes the writer, which flushes the text; errors anywhere are
          // printed and the method returns normally.
          try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(txtFile),"UTF-8"))) {
              bw.write(mJSONObject.toString());
          }
        } catch (Exception e) {
          System.out.println("write error!");
          e.printStackTrace();
        }
    }


private void ShowDelUserHintDialog( ) {
    // Asks before deleting the user whose phone is in the field: the phone folder is deleted
    // first, and only if it existed is the record removed from the lists and the file rewritten.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    //通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
    builder.setIcon(R.drawable.icon); 
    //设置Title的图标
    builder.setTitle("");
    //设置Title的内容
    builder.setMessage("Delete User?"); 
    //设置Content来显示一个信息
    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        //设置一个PositiveButton
        public void onClick(DialogInterface dialog, int which) {
            
        	// An empty or non-numeric phone field deletes nobody.
        	try {
        		currentNo = Long.parseLong(phone.getText().toString());
        	} catch (NumberFormatException e) {
        		return;
        	}
        	// The seed number cannot be deleted; a toast explains and nothing changes.
        	if(currentNo == 13500000000L)
        	{
        		Toast toast = Toast.makeText(getApplicationContext(), "delete user invalid!", Toast.LENGTH_LONG);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
        		return;
        	}
 			 // Saves the typed number as the current one, even though the user is about to be
 			 // deleted.
 			 SaveNoConfig();
	    	  // The folder made on login for this phone; a user who never logged in has none, so
	    	  // the else branch below shows "no user".
	    	  String PathDrive   = getSDPath()+"/"+phone.getText().toString();
	    	  File commtemp = new File(PathDrive);
     	int i = 0;
	    // True whenever the folder existed, whether or not its removal succeeded.
	    if (deleteFile(commtemp))
	    {
    		  Toast toast = Toast.makeText(getApplicationContext(), "delete user successful", Toast.LENGTH_LONG);
    		  toast.setGravity(Gravity.CENTER, 0, 0);
    		  toast.show();
        	  String chktel=phone.getText().toString();      	
              // Looks for the phone among the spinner items; no match leaves the lists unchanged
              // although the folder is gone.
              for (i = 0; i < adapter_name.getCount(); i++) {
                  if (chktel.equals(adapter_name.getItem(i))) {
                      break;
                  }
              }
	          if (i>=adapter_name.getCount())	
	          		return;
	          // getPosition gives the first matching index, the same entry the loop found.
	          int lineId = adapter_name.getPosition(phone.getText().toString());
	 	      // The same index is removed from all seven lists so their entries stay aligned.
	 	      phone_list.remove(lineId);
	 	      adapter_name.notifyDataSetChanged();
	 	      name_list.remove(lineId);
	    	  email_list.remove(lineId);
	    	  weixin_list.remove(lineId);
	    	  male_list.remove(lineId);
	    	  date_list.remove(lineId);
	    	  detail_list.remove(lineId);
	    	  // Kept equal to the list length; with three users, deleting index 2 makes mCount 2
	    	  // and updateEdits(2) selects the new last entry, index 1.
	    	  mCount--;
       	   updateEdits(lineId);
      	   // Rewrites the file so a later search, which reads the file, no longer finds this
      	   // phone.
      	   SaveConfigure();
		}else {
		  		// Shown when the phone has no folder.
		  		Toast toast = Toast.makeText(getApplicationContext(), "no user", Toast.LENGTH_LONG);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
          	}
        }
    });
    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
        //设置一个NegativeButton
        public void onClick(DialogInterface dialog, int which) {
  
        }
    });
   builder.create().show();
    //显示出该对话框
   
   
}
/**
 * Deletes a file, or a folder after its contents by recursion; this File overload is separate from
 * the Context method that takes a file name.
 */
public boolean deleteFile(File file) {

    // Returns true when the path existed, even if a delete failed; false means there was nothing
    // at that path.
    if (file.exists()) {  
        if (file.isFile()) {    
            file.delete();// 删除文件   
   
        }  
        else if (file.isDirectory()) {  
            // listFiles gives the folder's entries, each deleted before the folder itself.
            File files[] = file.listFiles();    
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);    
            }   
        }
        // Runs for both kinds: a file has already been deleted by the line above, and a folder is
        // empty by now.
        file.delete();    
        return true;
    }
    return false;
    
}    
 
}
