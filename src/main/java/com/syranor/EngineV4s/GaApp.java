/*
 * Connects an Android Activity's lifecycle to the native game engine. The host must set the static
 * _myActivity before calling onCreate, because every method reads it. onCreate builds the GL view
 * and a tiny input view and caches the motion sensors. onStart/onStop add and remove the sensor
 * and call-state listeners, and onPause/onResume pause and resume music, native code and
 * rendering. Sensor readings go to GaJNI. Billing state lives in static fields: onPgOpen stores a
 * request, setPaidResult records the outcome and getPurchaseResult hands it out once.
 */
package com.syranor.EngineV4s;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.syranor.EngineV4s.utils.GaGCMIntentService;
import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaIME;
import com.syranor.EngineV4s.utils.GaSoundManager;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.EngineV4s.utils.GaWebView;
import com.stericson.RootTools.RootTools;

import java.util.Iterator;
import java.util.List;

/**
 * All state is static, so every instance and the native side share one activity, view, sensor set
 * and purchase state.
 */
public class GaApp implements SensorEventListener {
    public static Activity _myActivity;
    public static GaGLSurfaceView mGLView;
    public static GaIME mImeEditText;

    public static int mMarketType = 0;

    // 振动开关
    public static boolean vibration = true;
    // 是否检测ARM
    public static boolean checkARM = false;

    // 手机是否Root
    public static boolean checkRooting = false;

    public static boolean keepScreenOn = true;

    //调试
    public static boolean debug = false;

    //ID 应用ID
    public static String AID = "";

    //BP的IP
    public static String BP_IP = "";
    //BP的Port
    public static int BP_Port;

    protected final static String TAG_BILLING = "ANB BILLING";
    protected static String PID = "";
    protected static String DESC = "";
    protected static String TID = "";
    protected static String DATA = "";
    protected static String URI = "";

    static final int STATE_NONE = 0;
    static final int STATE_WAIT = 1;
    static final int STATE_RESULT = 2;

    /**
     * onPgOpen and getPurchaseResult reset this to STATE_NONE, and setPaidResult sets it to
     * STATE_RESULT; bPaid carries the outcome read at that point.
     */
    static int paidStep = STATE_NONE;

    static boolean bPaid = false;
    static boolean bLock = false;

    private static SensorManager sensorManager;

    private static Sensor accelerormeterSensor;
    private static Sensor orientationSensor;
    private PhoneStateListener mPhoneStateListener = null;

    ///////////////////////////////////////////////
    public void onCreate(Bundle savedInstanceState)
    {
        if (debug)Log.i("SH", " ###########################################################");
        if (debug)Log.i("SH", " ====================== GaApp Start =======================");
        if (debug)Log.i("SH", " ###########################################################");

        // The GL view is built on the application context, while the input view below uses the
        // activity itself.
        mGLView = new GaGLSurfaceView(_myActivity.getApplicationContext());

        mImeEditText = new GaIME(_myActivity);


        //중요한 순서이다. setContentView를 하고나서 addContentView 해주어야 한다.
        _myActivity.setContentView(mGLView);

        // The 1x1 layout keeps the input view on screen but practically invisible, so it can
        // receive keyboard text for the engine.
        _myActivity.addContentView(mImeEditText, new LinearLayout.LayoutParams(1,1));
        // The soft keyboard stays hidden when the window opens.
        _myActivity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

        if (keepScreenOn)
            _myActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Initialize the sensors for accelerometer and orientation
        sensorManager = (SensorManager)_myActivity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without that sensor, which is why onStart
        // checks each one before registering.
        accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // The launch intent goes to the GCM helper, so a start caused by a push message can be
        // handled.
        GaGCMIntentService.checkGCMIntent(_myActivity.getIntent()); // GCM

        // Initialize the sound manager, load sounds.
        GaSoundManager.getInstance();
        // getInstance is called first so the singleton exists before initSounds loads into it.
        GaSoundManager.initSounds(_myActivity.getApplicationContext());
    }


    //////////////////////////////////////////onSTart, onStop////////////////////////////////////////
    public void onStart()
    {
        if (debug)Log.i("SH", "===========onStart()==========");

        // register this class as a listener for the orientation and
        // accelerometer sensors
        if(accelerormeterSensor != null)
            sensorManager.registerListener(this, accelerormeterSensor, SensorManager.SENSOR_DELAY_GAME);
        if(orientationSensor != null)
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);


        // The root and process checks run in both onStart and onResume, so the dialogs can appear again each
        // time the app comes back to the foreground.
        if ( checkRooting ) {
            CheckRooted();
            CheckHProcess();
        }

        // 통화전화 받기 리스너 추가
        startCallingListener();
    }


    public void onStop()
    {
        if (debug)Log.i("SH", "===========onStop()==========");
        // 통화전화 받기 리스너 해제
        endCallingListener();

        //  listener for orientation and accelerometer
        if(sensorManager != null) sensorManager.unregisterListener(this);
    }

    ///////////////////////////////////////////////sensor/////////////////////////////////////////
    @Override
    public void onAccuracyChanged(Sensor sensor,int accuracy) {}

    //  Sensor responsible for orientationSensor & accelerormeterSensor.
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Each accelerometer axis is scaled by 0.8 before it reaches native code, so 9.81 becomes
        // 7.848. Orientation values pass through unchanged.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            GaJNI.nativeUpdateAccelerometer(0.8f * event.values[0], 0.8f * event.values[1], 0.8f * event.values[2]);
        else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
            GaJNI.nativeUpdateOrientation(event.values[0], event.values[1], event.values[2]);
    }


    ////////////////////////////////////pause, resume////////////////////////////////////////////

    public void onPause()
    {
        if (debug)Log.i("SH", "===========onPause()==========");

        // Music stops first, then the native engine, then rendering; onResume restarts the GL view
        // before sound and native code.
        GaSoundManager.getInstance().pauseBGM();
        GaJNI.nativePause();
        mGLView.onPause();
    }

    public void onResume()
    {
        if (debug)Log.i("SH", "===========onResume()==========");
        mGLView.onResume();
        
        GaSoundManager.getInstance().resumeBGM();

        GaJNI.nativeResume();


        if ( checkRooting ) {
            CheckRooted();
            CheckHProcess();
        }
    }

    ///////////////////////////////////////////onDestroy////////////////////////////////////////

    public void onDestroy()
    {
        if (debug)Log.i("SH", "===========onDestroy()==========");

        // Teardown order is background work, push messaging, sound, then native resources, all
        // before the process is killed.
        mGLView.stopBackground();

        // GCM
        GaGCMIntentService.endGCM();

        // Close sound manager & media player
        GaSoundManager.getInstance().cleanup();

        // 게임에 대한 모든 자원을 해제한다.
        GaJNI.nativeDone();

        // Killing the process means no later lifecycle code runs, and all static fields start
        // fresh on the next launch.
        Process.killProcess(Process.myPid());
    }



    //////////////////////////////////////OnBackPressed////////////////////////////////////////
    //뒤로가기 버튼 제어
    public void onBackPressed() {
        // The back key goes to the first match in this order: native code if it asked for the
        // callback, then an open web view popup, then the close popup.
        if(GaUtil._callbackBackPressed){
            GaJNI.nativeOnBackPressed();
        }
        else if (GaWebView.webView != null) {
            GaWebView.closeWebViewPopup();
        }
        else{
            GaUtil.openClosePopup();
        }
    }

    /////////////////////////////////////////////BILLING////////////////////////////////////////
    public void onPgOpen(String _pid, String _text, String _tid, String _jData, String _uri){
        // The full request is logged only when debug is on.
        if (debug)Log.i(TAG_BILLING, " onPgOpen aid:" + AID + ", pid : " + _pid +" , text : "+_text+" , tid : "+_tid+" , json : "+_jData+" , uri : "+_uri);

        PID = _pid;
        DESC = _text;
        TID = _tid;
        DATA = _jData;
        URI = _uri;

        // A new request clears any earlier step, so a stale result from a previous purchase is not
        // reported.
        paidStep = STATE_NONE;
        bLock = false;
    }

    public void onPgClose(){

    }


    public int updatePurchaseResult()
    {
        return paidStep;
    }

    /**
     * Returns 0 for success, 1 while no result exists yet, and 2 for failure. Reading a result
     * resets the step, so after setPaidResult(true) the first call returns 0 and the next returns
     * 1.
     */
    public int getPurchaseResult() {
        // The starting value of 2 is returned only if paidStep holds none of the three state
        // values.
        int result = 2;

        switch (paidStep) {
            case STATE_NONE:
            case STATE_WAIT:
            {
                result = 1;    //결제 중
                break;
            }
            case STATE_RESULT:
            {
                paidStep = STATE_NONE;

                if ( bPaid )
                    result = 0; //결제 성공
                else
                    result = 2;    //결제 실패
            }
            break;
        }
        return result;
    }


    /**
     * Records the outcome for getPurchaseResult and clears the request fields; URI keeps its
     * value.
     */
    public void setPaidResult(boolean bSuccess) {
        if ( bSuccess) bPaid = true;
        else bPaid = false;

        paidStep = STATE_RESULT;

        PID = "";
        DESC = "";
        TID = "";
        DATA = "";
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public void CheckRooted() {

        // 로그 비활성화
        RootTools.debugMode = false;

        // A dialog opens if a root binary is present or if root access has been granted.
        if(RootTools.isRootAvailable() || RootTools.isAccessGiven() )
        {
            GaUtil.openDialog(_myActivity.getApplicationContext().getString(R.string.guard_process_alarm_title),
                    _myActivity.getApplicationContext().getString(R.string.guard_process__detect_rooing), true);
        }
    }

    public void CheckHProcess() {
        if (debug)Log.i("SH", " =================== CheckHProcess ===================");

        ActivityManager activityManager = (ActivityManager) _myActivity.getSystemService( Context.ACTIVITY_SERVICE );

        List<ActivityManager.RunningAppProcessInfo> info = activityManager.getRunningAppProcesses();
        for(Iterator<ActivityManager.RunningAppProcessInfo> iterator = info.iterator();iterator.hasNext();)
        {
            ActivityManager.RunningAppProcessInfo runningappInfo = iterator.next();
            if (debug)Log.i("SH", runningappInfo.processName);
            // The (?i).*...* pattern matches any process name that contains the substring in any
            // case. Each matching process opens its own dialog.
            if (runningappInfo.processName.matches("(?i).*gamecih.*"))
            {
                GaUtil.openDialog(_myActivity.getApplicationContext().getString(R.string.guard_process_alarm_title),
                        _myActivity.getApplicationContext().getString(R.string.guard_process__detect_malware), true);
            }

        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void startCallingListener(){
        // Each call makes a new listener and overwrites the field, so endCallingListener can only
        // unregister the latest one.
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch ( state ) {
                    case TelephonyManager.CALL_STATE_RINGING : {
                        // When the phone rings, stopMovie is called if GaUtil.isStopMovie()
                        // returns false.
                        if ( !GaUtil.isStopMovie() ) {
                            GaUtil.stopMovie();
                        }
                    }
                    break;

                    default :
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        TelephonyManager mgr = (TelephonyManager)_myActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // If no telephony manager is returned, no listener is registered.
        if (mgr != null)
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void endCallingListener(){
        if ( mPhoneStateListener != null ) {
            TelephonyManager mgr = (TelephonyManager)_myActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE removes the call-state subscription, but the field keeps its reference.
            if (mgr != null)
                mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

}
