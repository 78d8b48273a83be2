/*
 * Runs the landscape login screen. On start it restores saved consent, permission and settings
 * values from SharedPreferences into fields, shows an agreement dialog until it is accepted and a
 * storage-permission hint until permissions are granted, then builds a localized three-item
 * toolbar grid and a work-mode radio group. Each preference file is read into fields and written
 * back whole from those fields, so reads must come before saves. Toolbar clicks start the
 * register, config or video screens with extras built from the fields and finish this activity.
 * Refusing the agreement or a permission sends the user to the home screen and ends the process.
 */
package com.cyrovik.mrkv;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings live in plain fields: the Read* methods fill them from preferences and the Save*
 * methods write every field of one file back, so a file must be read before it is saved or field
 * defaults replace stored values.
 */
public class FacedetectActivity extends Activity implements View.OnClickListener{

    private GridView toolbarGrid;
    private EditText mEditSubject;
    private RadioButton radioBtn1, radioBtn2, radioBtn3;//三种模式
    private CheckBox cbtooth, cbscalp, cbskin;//牙科，皮肤，头皮模式
    private RadioGroup RadioworkGroup;//工作模式
    TextView login_version;//版本信息

    /**
     * Captured in onCreate, then used to size the agreement dialog and passed on as the "width"
     * and "high" extras.
     */
    int screen_width, screen_height;

    String[] menu_toolbar_name_array;
    /**
     * One image per toolbar entry, paired by index with menu_toolbar_name_array in getMenuAdapter.
     */
    int[] menu_toolbar_image_array = {R.drawable.tab11_nor,
            R.drawable.tab12_nor, R.drawable.tab13_nor,};
    /**
     * These defaults match ReadNoConfig's fallbacks. currentNo goes out as a long extra, and useid
     * names the user folder under Download and goes out as the "PORT" string.
     */
    long currentNo = 13500000000L;
    String useid = "13500000000";
    String tmpNo;
    /**
     * 1 once the agreement was accepted; the stored default 0 makes onCreate show the agreement
     * dialog.
     */
    int currentprotocol = 0;

    /**
     * Label language: 0 English, 1 Chinese (ReadNetConfig's default), 2 Japanese, any other value
     * Korean.
     */
    int currentlanguage = 0;
    int currentresolution = 0;

    String currentip = "192.168.1.1";
    int currenvideo = 0;

    int currentvideoformat = 0;
    /**
     * 0, 1 or 2 for the tooth, scalp and skin radio buttons; values above 1 check the skin button.
     */
    int currentworkmode = 0;

    //平台功能菜单
    private final int TOOLBAR_ITEM_ADD = 0;//添加
    /**
     * These constants are both grid positions and indexes into menu_toolbar_name_array, so
     * position 0 shows and runs the first entry.
     */
    private final int TOOLBAR_ITEM_CONFIG = 1;//配置
    private final int TOOLBAR_ITEM_ENTER = 2;//登录
    private final int TOOLBAR_ITEM_PLAY = 3;
    private final int TOOLBAR_ITEM_DELETE = 4;
    /**
     * Stored together with ifhasversion by SaveWarrant; both read as 1 when nothing is stored.
     */
    public int ifwarrant = 1;//用户是否授权
    public int ifhasversion=1;//是否有版本信息

    /**
     * Both codes equal 1, so results of requestStoragePermissions, sent with
     * REQUEST_EXTERNAL_STORAGE, pass the check against REQUEST_PERMISSION_CODE.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static int REQUEST_PERMISSION_CODE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Handles the answer to requestStoragePermissions. With {GRANTED, GRANTED}, index 0 continues
     * and index 1, the last, saves warrant 1 and version 0. With {GRANTED, DENIED}, index 1 saves
     * warrant 0 and version 1, opens the home screen and exits.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /**
         * 这里可以判断是哪次申请权限的结果
         *
         */
        if (requestCode == REQUEST_PERMISSION_CODE) {

            // Logs each permission with its result code, 0 for granted and -1 for denied.
            for (int i = 0; i < permissions.length; i++) {
                Log.i("iMVR", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            }
            // 请求被中断时结果数组为空; the first refusal ends the loop
            for (int i = 0; i < grantResults.length; i++) {
                // Once every result is granted, saving version 0 hides the label and keeps
                // ShowHintDialog from appearing at later starts.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // Non-last grants only move on, so the granted state is saved just once, after
                    // every earlier result has passed.
                    if (i < grantResults.length - 1)
                        continue;

                    ifwarrant = 1;//同意了权限
                    ifhasversion=0;
                    login_version.setVisibility(View.INVISIBLE);
                    SaveWarrant();

                } else {
                    // Saved before exiting, so at the next start ShowHintDialog's agree button
                    // reads 0 and exits at once.
                    ifwarrant = 0;//没有同意权限
                    ifhasversion=1;
                    SaveWarrant();

                    //调出系统显示界面
                    Intent intent=new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Ending the process also ends the loop, so no later result is examined.
                    System.exit(0);

                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Android requires window features to be requested before setContentView, which comes a
        // few lines later.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Read here, before showProtocolDialog below, which sizes its window from these values.
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;
        setContentView(R.layout.login);
        // Looked up before the warrant branch, which may hide it.
        login_version = findViewById(R.id.login_version);//版本号

        ReadWarrant();//读取授权状态
        Log.e("iMVR","ifwarrant:"+ifwarrant);
        // Version 0 is stored only after every requested permission is granted, so until then the
        // hint dialog opens at each start.
        if(ifhasversion==0){
            login_version.setVisibility(View.INVISIBLE);//隐藏版本信息

        }
        else {
            ShowHintDialog();
        }
        Readprotocol();
        // The rest of onCreate still builds the screen behind the modal dialog; accepting restarts
        // the process, and the next onCreate reads protocol 1.
        if (currentprotocol == 0) {
            showProtocolDialog();
        }

        radioBtn1 = findViewById(R.id.tooth);
        radioBtn2 = findViewById(R.id.scalp);
        radioBtn3 = findViewById(R.id.skin);
        //输入的档案编号
        mEditSubject = findViewById(R.id.login_sex);
        // Both reads must precede the label and work-mode code below, which switch on the loaded
        // fields.
        ReadNoConfig();
        ReadNetConfig();
        menu_toolbar_name_array = new String[3];

        // Example: stored languagetype 1 gives the Chinese labels; a stored 5 falls through to the
        // Korean branch.
        if (currentlanguage == 0) {
            menu_toolbar_name_array[TOOLBAR_ITEM_ADD] = "Register";
            menu_toolbar_name_array[TOOLBAR_ITEM_CONFIG] = "Config";
            menu_toolbar_name_array[TOOLBAR_ITEM_ENTER] = "Enter";
            radioBtn1.setText("general");
            radioBtn2.setText("scalp");
            radioBtn3.setText("skin");
        } else if (currentlanguage == 1) {
            menu_toolbar_name_array[TOOLBAR_ITEM_ADD] = "存档";
            menu_toolbar_name_array[TOOLBAR_ITEM_CONFIG] = "配置";
            menu_toolbar_name_array[TOOLBAR_ITEM_ENTER] = "登录";
            radioBtn1.setText("通用");
            radioBtn2.setText("头皮");
            radioBtn3.setText("皮肤");

        } else if (currentlanguage == 2) {
            menu_toolbar_name_array[TOOLBAR_ITEM_ADD] = "アカウント設定";
            menu_toolbar_name_array[TOOLBAR_ITEM_CONFIG] = "設定";
            menu_toolbar_name_array[TOOLBAR_ITEM_ENTER] = "ログイン";
            radioBtn1.setText("通用する");
            radioBtn2.setText("歯肉");
            radioBtn3.setText("その他");

        } else {
            menu_toolbar_name_array[TOOLBAR_ITEM_ADD] = "등록";
            menu_toolbar_name_array[TOOLBAR_ITEM_CONFIG] = "설정";
            menu_toolbar_name_array[TOOLBAR_ITEM_ENTER] = "로그인 ";
            radioBtn1.setText("통용되다");
            radioBtn2.setText("두피");
            radioBtn3.setText("피부.");


        }
        //工作模式

        RadioworkGroup = findViewById(R.id.myworkmodeGroup);
        // The saved mode is checked before the listener is attached, so restoring it does not
        // trigger SaveNet.
        if (currentworkmode == 0) {
            RadioworkGroup.check(R.id.tooth);


        } else if (currentworkmode == 1) {
            RadioworkGroup.check(R.id.scalp);

        } else {
            RadioworkGroup.check(R.id.skin);

        }

//工作模式响应事件
        RadioworkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.tooth == checkedId) {
                    currentworkmode = 0;

                }
                if (R.id.scalp == checkedId) {
                    currentworkmode = 1;

                }
                if (R.id.skin == checkedId) {
                    currentworkmode = 2;

                }
                // SaveNet rewrites the whole MLGwifi0 file from fields that ReadNetConfig filled
                // in onCreate, so the other network settings keep their stored values.
                SaveNet();
            }
        });

        toolbarGrid = findViewById(R.id.GridView_toolbar);
        toolbarGrid.setSelector(R.drawable.toolbar_menu_item);
        toolbarGrid.setBackgroundResource(R.drawable.menu_bg2);
        // Three columns place the three entries in one row.
        toolbarGrid.setNumColumns(3);
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setVerticalSpacing(10);
        toolbarGrid.setHorizontalSpacing(10);
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
        toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {

                    // Each branch finishes this activity after starting the next screen, which
                    // takes its place.
                    case TOOLBAR_ITEM_ADD:
                        Intent intent = new Intent();
                        intent.setClass(FacedetectActivity.this, Register.class);
                        FacedetectActivity.this.startActivity(intent);
                        FacedetectActivity.this.finish();
                        break;
                    case TOOLBAR_ITEM_CONFIG:
                        intent = new Intent();
                        intent.setClass(FacedetectActivity.this, Net.class);
                        FacedetectActivity.this.startActivity(intent);
                        FacedetectActivity.this.finish();
                        break;
                    case TOOLBAR_ITEM_ENTER:
                        // The default user folder is created each time. With the default useid
                        // "13500000000" the check below finds that folder; any other ID needs its
                        // own folder to exist.
                        String path = getSDPath() + "/13500000000";
                        File path1 = new File(path);
                        if (!path1.exists()) {
                            path1.mkdirs();
                        }

                        String userPath = getSDPath() + "/" + useid;


                        File file = new File(userPath);
                        if (!file.exists()) {
                            Toast toast = Toast.makeText(getApplicationContext(), "No User！please press ‘Register’ button", Toast.LENGTH_LONG);
                            //可以控制toast显示的位置
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            //显示toast信息
                            toast.show();
                        } else {

                            // Rereads the network file so the extras carry the latest stored IP
                            // and video type.
                            ReadNetConfig();
                            intent = new Intent();
                            intent.setClass(FacedetectActivity.this,
                                    Video.class);
                            Bundle bundle = new Bundle();
                            // Extras for the video screen: "IP" is the stored address, "PORT" the
                            // user ID string, "CHANNELS" the video type and "CHANNEL" the numeric
                            // user number.
                            bundle.putInt("type", 1);

                            bundle.putString("IP", currentip);
                            bundle.putString("PORT", useid);
                            bundle.putInt("CHANNELS", currenvideo);
                            bundle.putLong("CHANNEL", currentNo);

                            bundle.putInt("width", screen_width);
                            bundle.putInt("high", screen_height);

                            intent.putExtras(bundle);
                            FacedetectActivity.this.startActivity(intent);
                            FacedetectActivity.this.finish();
                        }
                        break;
                    case TOOLBAR_ITEM_PLAY://播放

                        ReadNetConfig();
                        intent = new Intent();
                        intent.setClass(FacedetectActivity.this,
                                Play.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("Video", currenvideo);
                        bundle.putInt("width", screen_width);
                        bundle.putInt("high", screen_height);
                        bundle.putLong("userid", currentNo);
                        // The two Play launches send the same extras and differ only in
                        // "dellabel", 1 here and 0 in the next case.
                        bundle.putInt("dellabel", 1);
                        intent.putExtras(bundle);
                        FacedetectActivity.this.startActivity(intent);
                        FacedetectActivity.this.finish();
                        break;
                    case TOOLBAR_ITEM_DELETE:

                        ReadNetConfig();
                        intent = new Intent();
                        intent.setClass(FacedetectActivity.this,
                                Play.class);
                        bundle = new Bundle();
                        bundle.putInt("Video", currenvideo);
                        bundle.putInt("width", screen_width);
                        bundle.putInt("high", screen_height);
                        bundle.putLong("userid", currentNo);
                        bundle.putInt("dellabel", 0);
                        intent.putExtras(bundle);
                        FacedetectActivity.this.startActivity(intent);
                        FacedetectActivity.this.finish();


                        break;

                }
            }
        });


    }

    //读取assets中的文本文件
    public String initAssets(String fileName) {
        // Returns the asset's text, or null when opening it throws IOException.
        String str;
        try {
            InputStream is = getAssets().open(fileName);
            str = getString(is);
        } catch (IOException e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    /**
     * Decodes as UTF-8 and rebuilds the text line by line. readLine drops each line end and one
     * "\n" is appended per line, so "a\r\nb" becomes "a\nb\n".
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            inputStreamReader = null;
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    //用户协议及隐私政策对话框
    private void showProtocolDialog() {
        // Shows the agreement text from yszc.txt in a dialog that only its two buttons can close.
        String content = initAssets("yszc.txt");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_xieyi_yinsi_style, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("用户协议及隐私政策");
        TextView tv_content = view.findViewById(R.id.tv_content);
        Button tv_ok = view.findViewById(R.id.tv_ok);
        Button tv_cancle = view.findViewById(R.id.tv_cancle);
        tv_content.setText(content);
        // The window attributes are changed after show(), which is when the dialog's window is set
        // up.
        final Dialog dialog = new AlertDialog.Builder(this).setView(view).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentprotocol = 0;
                Saveprotocol();
                //不同意，回到桌面并退出
                Intent intent=new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                FacedetectActivity.this.startActivity(intent);
                System.exit(0);
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentprotocol = 1;
                Saveprotocol();
                //同意后重启应用
                Intent intent = new Intent(getApplicationContext(), FacedetectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FacedetectActivity.this.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Example: on a 1920 x 1080 screen the dialog is 1320 x 1020 pixels.
        params.width = screen_width - 600;
        params.height = screen_height - 60;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * commit writes synchronously, so the value is stored before the button handlers end the
     * process.
     */
    private boolean Saveprotocol() {
        SharedPreferences.Editor settings = getSharedPreferences(
                "mlgprotocol", Context.MODE_PRIVATE).edit();
        settings.putInt("protocol", currentprotocol);
        settings.commit();
        return true;
    }

    private boolean Readprotocol() {
        SharedPreferences settings = getSharedPreferences(
                "mlgprotocol", Context.MODE_PRIVATE);
        // Defaults to 0, so a fresh install shows the agreement dialog.
        currentprotocol = settings.getInt("protocol", 0);
        return true;
    }

    /**
     * Builds one row per name, so the image array needs at least as many entries; the two keys
     * bind each row's image and text to item_image and item_text in item_menu.
     */
    private SimpleAdapter getMenuAdapter(String[] menuNameArray, int[] imageResourceArray) {
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < menuNameArray.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", imageResourceArray[i]);
            map.put("itemText", menuNameArray[i]);
            data.add(map);
        }
        return new SimpleAdapter(this, data, R.layout.item_menu,
                new String[]{"itemImage", "itemText"}, new int[]{R.id.item_image, R.id.item_text});
    }


    /**
     * Explains why storage access is needed. Agreeing rereads the stored pair, so a refusal saved
     * earlier ends the app.
     */
    private void ShowHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(" MRKV APP需要存储卡的读写权限,用来保存获取的图片，也需要录像，保存视频,请授权!");
        builder.setMessage("");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                ReadWarrant();
                Log.e("iMVR","ifwarrant:"+ifwarrant);
                if(ifhasversion==0){
                    login_version.setVisibility(View.INVISIBLE);//隐藏版本信息

                }
                // On a fresh install ifwarrant reads 1 and permissions are requested only when
                // some are missing; after a saved refusal it reads 0 and the else branch exits.
                if(ifwarrant==1){


                        if(!hasStoragePermissions(getApplicationContext())){
                            requestStoragePermissions(FacedetectActivity.this);//申请权限
                        }

                }
                else{//没有权限，结束掉这个应用
                    //调出系统显示界面
                    Intent intent=new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    FacedetectActivity.this.startActivity(intent);
                    System.exit(0);

                }
            }
        });
        // Cancel only closes the dialog and leaves the stored flags unchanged, so the hint returns
        // at the next start.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }


    public void onClick(View v) {


    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back, like a refusal, opens the home screen and ends the whole process; other keys get
        // the default handling.
        if (keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_HOME) {


            //调出系统显示界面
            Intent intent=new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.exit(0);
        }

        return super.onKeyDown(keycode, event);
    }




    //删除文件夹和文件夹里面的文件
    public boolean deleteFile(File file) {

        // Takes a File, so it overloads the inherited deleteFile(String). Returns true whenever
        // the file existed, whether or not each delete succeeded.
        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                // Children are deleted first because File.delete only removes an empty directory.
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                    deleteFile(files[i]);//把每个文件用这个方法进行迭代
                }
            }
            file.delete();//删除文件夹
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the Download folder under the external storage root; both user folders in the enter
     * branch are built from it.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
            //获取跟目录
        }
        return sdDir.toString() + "/Download";

    }

    /**
     * Warrant and version are always stored together so the next onCreate sees a matching
     * pair.
     */
    private boolean SaveWarrant() {
        SharedPreferences.Editor settings = getSharedPreferences(
                "warrantconfignew", Context.MODE_PRIVATE).edit();
        // commit is synchronous, so the pair is stored before callers that exit the process right
        // after.
        settings.putInt("warrant", ifwarrant);
        settings.putInt("version", ifhasversion);
        settings.commit();
        return true;
    }


    private boolean ReadWarrant() {
        SharedPreferences settings = getSharedPreferences(
                "warrantconfignew", Context.MODE_PRIVATE);
        // Both default to 1: a fresh install keeps the version label visible and shows the hint
        // dialog.
        ifwarrant = settings.getInt("warrant", 1);
        ifhasversion = settings.getInt("version", 1);
        return true;
    }


    /**
     * Uses the same file and keys that ReadNoConfig reads back.
     */
    private boolean SaveNoConfig() {
        SharedPreferences.Editor settings = getSharedPreferences(
                "wifiusrid", Context.MODE_PRIVATE).edit();
        settings.putLong("No", currentNo);
        settings.putString("useid", useid);
        settings.commit();
        return true;
    }

    private boolean ReadNoConfig() {
        SharedPreferences settings = getSharedPreferences(
                "wifiusrid", Context.MODE_PRIVATE);
        // Fallbacks equal the field initializers, so nothing stored means the default user.
        currentNo = settings.getLong("No", 13500000000L);
        useid = settings.getString("useid", "13500000000");
        return true;
    }


    //保存当前的IP
    private boolean SaveNet() {
        // Writes all six fields, so it must only run after ReadNetConfig has loaded them.
        SharedPreferences.Editor settings = getSharedPreferences(
                "MLGwifi0", Context.MODE_PRIVATE).edit();
        settings.putString("netip", currentip);
        settings.putInt("videotype", currenvideo);
        settings.putInt("formattype", currentvideoformat);
        settings.putInt("languagetype", currentlanguage);
        settings.putInt("resolution", currentresolution);
        settings.putInt("workmode", currentworkmode);
        settings.commit();
        return true;
    }

    //获得当前的IP
    private boolean ReadNetConfig() {
        SharedPreferences settings = getSharedPreferences(
                "MLGwifi0", Context.MODE_PRIVATE);
        currentip = settings.getString("netip", "192.168.1.1");
        currenvideo = settings.getInt("videotype", 0);
        // The stored format default is 1, while the field starts at 0 until this read.
        currentvideoformat = settings.getInt("formattype", 1);//视频格式
        currentlanguage = settings.getInt("languagetype", 1);//中文
        currentresolution = settings.getInt("resolution", 0);
        currentworkmode = settings.getInt("workmode", 0);
        return true;
    }

    /**
     * 检查是否已经授予权限
     * true - 是 其他则否
     *
     * @param context 上下文
     * @return true - 已授权, 否则返回 false
     */
    private boolean hasStoragePermissions(Context context) {
        // From API 33 the audio, image and video read permissions must all be granted; below it
        // both read and write external storage are needed. Any missing one returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.e("iMVR", ">13");
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                  ||  ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;

        } else {
            Log.e("iMVR", "<13");
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED|| ContextCompat.checkSelfPermission(
                    context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;


        }

}


    /**
     * 申请权限
     *
     * @param activity 请求操作的Activity
     */
    private void requestStoragePermissions(Context activity) {
        // The local array hides the static field of the same name, so only the API level decides
        // which permissions are requested.
        String[] PERMISSIONS_STORAGE = new String[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
             PERMISSIONS_STORAGE = new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        else{
            PERMISSIONS_STORAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        }
        // The cast requires an Activity; ShowHintDialog passes this activity, and the answer
        // arrives in onRequestPermissionsResult with code 1.
        ActivityCompat.requestPermissions((Activity) activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);//允许授权

    }




}
