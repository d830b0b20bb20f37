/*
 * Handles image-processing commands sent as intents with the action "ouhe.v1.ide.action", logging
 * progress to a scrolling text view. "fix_elf" loads a base bitmap from work/, fits the main image
 * view to its aspect ratio and saves the FixTrans result. "mix_elf" overlays successive cells of
 * an emote sheet onto the base, once per second, and saves each combination. onCreate binds the
 * views into m_ui and then passes its own launch intent through onNewIntent. Because the activity
 * is single-task, the first intent and every later one take the same path.
 */
package com.nortavia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.hs.util.math.HSDiv;
import com.hs.util.sensor.HSVibrator;
import com.nortavia.graphic.OHBitmapUtil;
import com.nortavia.main.OHResourceMgr;
import com.p2p.ui.SACActivitySingleTask;
import com.psou.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityMainHost extends SACActivitySingleTask implements Runnable {

    /**
     * Holds the views that onCreate binds, so WriteLog and the command handlers work only once
     * onCreate has filled it in.
     */
    protected UI m_ui=new UI();
    /**
     * Scrolls by one line height straight away and again from a posted runnable, because the new
     * text may not be laid out until the next pass. Always returns 0.
     */
    protected int WriteLog(String strLog){
        m_ui.m_tvLog.append(strLog+"\n");
        m_ui.m_svLog.scrollBy(0, m_ui.m_tvLog.getLineHeight());
        m_ui.m_ivMain.post(new Runnable() {
            @Override
            public void run() {
                m_ui.m_svLog.scrollBy(0, m_ui.m_tvLog.getLineHeight()) ;
            }
        });
        return 0;
    }
     @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents with any other action, including the launch intent, only reach super and are
        // otherwise ignored.
        if("ouhe.v1.ide.action".equals(intent.getAction()))
        {
            m_app.Alert("命令");
            // The intent must carry a "cmd" extra, since the branches below call equals on it.
            final String strCMD=intent.getStringExtra("cmd");
            WriteLog(strCMD);
            if (strCMD.equals("fix_elf"))
            {
                String strBase=intent.getStringExtra("base");
                WriteLog(strBase);
                // The path is relative to "work/". A null bitmap is logged and ends the command
                // before the view is touched.
                final Bitmap bmp1= OHBitmapUtil.Load("work/"+strBase);
                if (bmp1==null)
                {
                    WriteLog("bmp is empty, quit");
                    return;
                }
                // Posted so that m_ivMain has its laid-out size; before layout getHeight would
                // give 0.
                m_ui.m_ivMain.post(new Runnable(){
                    @Override
                    public void run() {
                                       /*
                    set m_ivMain size
                     */
                        float rImgRatio= HSDiv.Div(bmp1.getWidth(), bmp1.getHeight());
                        // The view keeps its height and takes the width the image's ratio needs.
                        // For example, with rImgRatio 1.5 and a view 400 high, nWidth is 600.
                        int nWidth=Math.round(m_ui.m_ivMain.getHeight()*rImgRatio);
                        RelativeLayout.LayoutParams relLayoutP = new RelativeLayout.LayoutParams(
                                nWidth, m_ui.m_ivMain.getHeight());
                        // The left margin equals the width that is left over, so the image's right
                        // edge stays at the view's old right edge. With a view 1080 wide and
                        // nWidth 600, the margin is 480. The parent must be a RelativeLayout for
                        // these params to apply.
                        relLayoutP.setMargins(m_ui.m_ivMain.getWidth()-nWidth, 0, 0, 0);
                        m_ui.m_ivMain.setLayoutParams(relLayoutP);
                                 /*
                show img
                 */
                        m_ui.m_ivMain.setImageBitmap(bmp1);
                        // The white background shows through any transparent pixels of the
                        // unprocessed bitmap.
                        m_ui.m_ivMain.setBackgroundColor(0xffffffff);
                        // The original stays on screen for 500 ms before the FixTrans result
                        // replaces it. Each run overwrites work/temp/out.png.
                        m_ui.m_ivMain.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap=OHBitmapUtil.FixTrans(bmp1);
                                m_ui.m_ivMain.setImageBitmap(bitmap);
                                FileWRHelper.savePNG(bitmap,
                                        OHResourceMgr.GetFile("work/temp/", "out.png"));
                                WriteLog("已更新");
                            }
                        }, 500);

                    }
                });

            }
            else if (strCMD.equals("mix_elf"))
            {
                /*
                param
                 */
                final String strBase=intent.getStringExtra("base");
                WriteLog(strBase);
                final String strEmote=intent.getStringExtra("emote");
                WriteLog(strEmote);
                final Bitmap bmp1= OHBitmapUtil.Load("work/"+strBase);
                if (bmp1==null)
                {
                    WriteLog("bmp is empty, quit");
                    return;
                }
                // FIT_XY stretches each bitmap to fill the view that is resized below.
                m_ui.m_ivMain.setScaleType(ImageView.ScaleType.FIT_XY);
                final String strLocation=intent.getStringExtra("location");
                // max_y is the number of cell rows per column. If it is missing it defaults to 0,
                // m_nYBMP then never equals it, and the loop only walks down the first column.
                final int nYMax=intent.getIntExtra("max_y", 0);
                m_ui.m_ivMain.post(new Runnable() {
                    // These fields of the outer runnable hold the placement parsed from "location"
                    // and the current cell indices. The inner ticking runnable reads and advances
                    // them on the UI thread.
                    int m_nX,m_nY,m_nW,m_nH;
                    int m_nXBMP=0,m_nYBMP=0;
                    @Override
                    public void run() {
                        /*
                                      set m_ivMain size
                                       */
                        float rImgRatio= HSDiv.Div(bmp1.getWidth(), bmp1.getHeight());
                        int nWidth=Math.round(m_ui.m_ivMain.getHeight()*rImgRatio);
                        RelativeLayout.LayoutParams relLayoutP = new RelativeLayout.LayoutParams(
                                nWidth, m_ui.m_ivMain.getHeight());
                        relLayoutP.setMargins(m_ui.m_ivMain.getWidth()-nWidth, 0, 0, 0);
                        m_ui.m_ivMain.setLayoutParams(relLayoutP);
                        m_ui.m_ivMain.setImageBitmap(bmp1);
                        /*
                        get location
                         */
                        try {
                            // "location" must be a JSON array of four ints, [x, y, w, h]. x and y
                            // place the cell on the base, and w and h are the cell size in the
                            // emote sheet. On a JSONException the loop never starts.
                            JSONArray jaLocation=new JSONArray(strLocation);
                            m_nX=jaLocation.getInt(0);
                            m_nY=jaLocation.getInt(1);
                            m_nW=jaLocation.getInt(2);
                            m_nH=jaLocation.getInt(3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Each tick cuts the w×h cell at (m_nXBMP·w, m_nYBMP·h). With w = h = 64
                        // and max_y 3, the ticks give (0,0), (0,64) and (0,128), then the indices
                        // wrap to (64,0). The files are named 0_0, 0_1, 0_2, then 1_0.
                        m_ui.m_ivMain.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WriteLog(String.format("%d %d", m_nXBMP, m_nYBMP));
                                final Bitmap bmp2 = OHBitmapUtil.Load("work/" + strEmote,
                                        m_nXBMP * m_nW, m_nYBMP * m_nH,m_nW,m_nH, 0xff00ff00);
                                // A null cell ends the loop, because this tick returns before it
                                // reposts itself.
                                if (bmp2==null)
                                {
                                    WriteLog("bmp is empty, quit");
                                    return;
                                }
                                Bitmap bmp3=OHBitmapUtil.CombineBitmap2(bmp1, bmp2, m_nX, m_nY);

                                // A null combination only skips display and saving; the indices
                                // still advance and the loop goes on.
                                if (bmp3==null)
                                {
                                    WriteLog("bmp is trans, continue");
                                }
                                else
                                {
                                    m_ui.m_ivMain.setImageBitmap(bmp3);
                                    // The output goes under work/output/ in a folder named by the
                                    // first element of GetFileNamePart(strBase), as "<x>_<y>.png".
                                    FileWRHelper.savePNG(bmp3, OHResourceMgr.GetFile(
                                            "work/output/" + FileManager.GetFileNamePart(strBase)[0],
                                            String.format("%d_%d.png", m_nXBMP, m_nYBMP)));
                                }
                                m_nYBMP++;
                                if (m_nYBMP==nYMax)
                                {
                                    m_nYBMP=0;
                                    m_nXBMP++;
                                }
                                // Reposting the same runnable keeps the cycle at one tick per
                                // second until a cell fails to load.
                                m_ui.m_ivMain.postDelayed(this, 1000);
                            }
                        }, 1000);
                    }
                });


            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new HSVibrator is created and initialised on every touch event before it shakes.
        HSVibrator v=new HSVibrator();
        v.Init(this);
        v.ShakeWave();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ouhe_activity_main_v1);
        SetTitle("O.H. 实验室");
        m_ui.m_ivMain=(ImageView)findViewById(R.id.iv_main);
        m_ui.m_ivLayer = (ImageView) findViewById(R.id.iv_layer);
        m_ui.m_tvLog = (TextView) findViewById(R.id.tv_log);
        m_ui.m_svLog = (ScrollView) findViewById(R.id.sv_log);
        AttachEvent();
        // Sends the launch intent through the same command handling that later single-task
        // deliveries use.
        onNewIntent(getIntent());
    }

    @Override
    protected int AttachEvent() {
        // setCancelable(false) means the menu dialog closes only when one of its two items is
        // chosen.
        SetMenuEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aListSource[]=new String[] {"添加底图","退出"};

                new AlertDialog.Builder(ActivityMainHost.this,R.style.HsRadioSelectDialog)
                        .setTitle("菜单")
                        .setCancelable(false)
                        .setItems(aListSource, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        })
                        .show();
            }
        });

        // Returns whatever the base class's AttachEvent returns, after the menu handler has been
        // registered.
        return super.AttachEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void run() {

    }

    /**
     * A plain holder of view references, filled only in onCreate.
     */
    class UI
    {
            ImageView m_ivMain;
            ImageView m_ivLayer;
            TextView m_tvLog;
            ScrollView m_svLog;
    }
}
