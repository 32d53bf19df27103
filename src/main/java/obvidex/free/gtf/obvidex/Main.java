/*
 * Hides a file inside a JPEG or PNG by appending its bytes after the picture, and splits such a
 * combined file back apart, from a navigation-drawer activity that swaps welcome, mix and unmix
 * fragments. Picker results come back through onActivityResult into FileFile, PICFile and
 * UnMixFile; mix_btn_click and the unmix pick then run mix() or unmix() on a new worker thread.
 * Both read whole files into memory and write into the folder held in MAINPATH, stored in default
 * preferences under "PATH". They report back through runOnUiThread, dialogs kept alive by a
 * per-thread Looper, and a Handler message that hides the progress dialog.
 */
package obvidex.free.gtf.obvidex;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.leon.lfilepickerlibrary.LFilePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Main extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
	/**
	 * Output folder for both mix and unmix; read from preferences in onCreate and replaced by
	 * SavePathListener, so later runs use the new folder.
	 */
	String MAINPATH;

	/**
	 * Request codes shared by the picker calls and onActivityResult; each picker must use the code
	 * its result branch checks.
	 */
	final int PIC = 1;
	final int FILE = 2;
	/**
	 * Message code sent to HideDialogHandler; it is not a request code.
	 */
	final int HIDE_DIALOG = 3;
	final int UN_MIX = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);

		// The progress dialog is created before any worker thread can post HIDE_DIALOG, since
		// HideDialogHandler calls hide() on it unchecked.
		mProgressDialog = new ProgressDialog(Main.this);
	    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
	    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
	            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
	    drawer.setDrawerListener(toggle);
	    toggle.syncState();
		FloatingActionButton main_fab = (FloatingActionButton) findViewById(R.id.fab);
		main_fab.setOnClickListener(new OpenDrawerListener(drawer));
	    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
	    navigationView.setNavigationItemSelectedListener(this);
	    // A fresh welcome fragment is shown first; the welcome_Fragment field is only used when
	    // the drawer item is picked later.
	    replaceFragment(new welcomeFragment());
		// Asks for external-storage write access up front; the result is ignored here, so mix and
		// unmix still run and fail on I/O if it is refused.
		quanXian();
		// initView must run before pay() or notice(), as both use the builders it creates.
		initView();
		setView();
		// Falls back to a folder at the root of external storage when no "PATH" has been saved.
		MAINPATH=PreferenceManager.getDefaultSharedPreferences(this).getString("PATH", Environment.getExternalStorageDirectory() + File.separator + "图种");
		// Extracted output is written into MAINPATH under this name; onActivityResult sets it again
		// from the current MAINPATH before it appends the user's extension.
		FILE_PATH_NEW_UNMIX = MAINPATH + "/分解出的文件." ;
	}

	/**
	 * Opens the drawer from the start edge when the floating button is tapped; the drawer is
	 * passed in because it is a local in onCreate.
	 */
	class OpenDrawerListener implements View.OnClickListener
	{
		@Override
		public void onClick(View p1)
		{
			drawer.openDrawer(GravityCompat.START);
		}
		private DrawerLayout drawer;
		OpenDrawerListener(DrawerLayout drawerLayout)
		{
			drawer=drawerLayout;
		}
	}
	@Override
	public void onBackPressed()
	{
	    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
	    // Back first closes an open drawer, and only leaves the activity when the drawer is
	    // already closed.
	    if (drawer.isDrawerOpen(GravityCompat.START))
		{
	        drawer.closeDrawer(GravityCompat.START);
	    } 
		else
		{
	        super.onBackPressed();
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		/*noinspection SimplifiableIfStatement*/
		if (id == R.id.action_settings) {

			// The settings item edits the output folder instead of opening a settings screen.
			setPath();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// The three content screens reuse one fragment instance each, so state set on them (such
		// as the result line) persists between switches.
		if (id == R.id.nav_welcome) {
	        replaceFragment(welcome_Fragment);
	    } else if (id == R.id.nav_mix) {
			replaceFragment(mix_Fragment);
	    } 
		else if (id == R.id.nav_unmix) {
	        replaceFragment(unmix_Fragment);
	    } 
		else if (id == R.id.nav_pay) {
			pay();
	    } 
		else if (id == R.id.nav_about) {
			notice();
	    }
		else if (id == R.id.nav_send) {
			joinQQGroup("QQ_GROUP_KEY_PLACEHOLDER");

		}

	    // The drawer is closed for every item, including those that only open a dialog or another
	    // app.
	    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
	    drawer.closeDrawer(GravityCompat.START);
	    return true;
	}
	/**
	 * Builds a deep link with the key appended to an already URL-encoded query and returns false
	 * when no installed app can handle it, since startActivity throws in that case.
	 */
	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try
		{
			startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}
	/**
	 * The builder is set up again on each call, so its buttons and text are always the current
	 * ones.
	 */
	public void pay(){
		Dialoginit();
		Dialog.show();
	}
	/**
	 * Prefills the dialog with the current MAINPATH; the text is saved exactly as typed, with no
	 * check that it is a usable folder.
	 */
	void setPath(){
		Toast.makeText(this, "请在严格参照默认格式！", Toast.LENGTH_LONG).show();
		View dialogView = View.inflate(getApplicationContext(),R.layout.textview_dialog,null);
		String content=MAINPATH;
		EditText editText = (EditText) dialogView.findViewById(R.id.editText);
		editText.setText(content);
		new android.app.AlertDialog.Builder(Main.this)
		.setTitle("请输入输出文件地址：")
		.setCancelable(false)
		.setView(dialogView)
		.setPositiveButton("保存",new SavePathListener(dialogView) )
			.show();
	}
/**
 * Stores the typed folder with commit(), which writes synchronously, then updates MAINPATH so the
 * next mix or unmix uses it at once.
 */
class SavePathListener implements DialogInterface.OnClickListener{
	private final View inputView;
	SavePathListener(View dialogView){
		inputView=dialogView;
	}

	@Override
	public void onClick(DialogInterface p1, int p2)
	{SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(Main.this);
		EditText editText = (EditText) inputView.findViewById(R.id.editText);
		String value = editText.getText().toString();
		preferences.edit().putString("PATH",value ).commit();
		MAINPATH=value;
		Toast.makeText(Main.this,"保存成功！",Toast.LENGTH_SHORT).show();}}
	/**
	 * Reuses the Dialog3 builder; the close listener does nothing beyond the dismiss that any
	 * button click triggers.
	 */
	void notice(){
		Dialog3.setTitle("说明:");
		Dialog3.setCancelable(false);
		Dialog3.setMessage("此程序仅供Android开发学术交流使用，请勿用于非法用途。\n作者：酷安@sample_dev\nQQ:10000\nEmail:author@mail.example");
		Dialog3.setPositiveButton("好的", new CloseNoticeListener() );
		Dialog3.show();
	}
class CloseNoticeListener implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface p1, int p2)
	{}}
	/**
	 * Three buttons: positive leads to the WeChat guide, negative to Alipay, neutral only
	 * dismisses.
	 */
	private void Dialoginit(){
		Dialog.setCancelable(false);
		Dialog.setTitle("感谢有你：");
		Dialog.setMessage("很高兴你对我作品的肯定。\n金额不限，支持微信支付宝 \n请随(duo)意(duo)捐赠 \n谢谢。😉");
		Dialog.setPositiveButton("微信", new DonateWeixinListener() );
		Dialog.setNeutralButton("算了", new NeutralListener() );
		Dialog.setNegativeButton("支付宝", new AlipayListener() );
	}
	/**
	 * Returns true only if write permission is already held; otherwise it starts the request with
	 * code 1 and returns false before the user answers.
	 */
	boolean quanXian(){
		List<String> permissionList = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(Main.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (!permissionList.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]),1);
			Toast.makeText(this,"请授予权限来合成文件",Toast.LENGTH_LONG).show();
			return false;
		} 
		else 
		{
			return true;}
	}
	void initView(){//主控制类
		Dialog=new AlertDialog.Builder(Main.this);
		Dialog2=new AlertDialog.Builder(Main.this);
		Dialog3=new AlertDialog.Builder(Main.this);}
	/**
	 * Runs on a worker thread. It joins picture then file into one array and writes it as
	 * MAINPATH/save.jpg or save.png, chosen from the picture's first bytes. An existing output of
	 * that name is overwritten, because FileOutputStream truncates it.
	 */
	void mix(){
		String FILE_PATH_NEW=MAINPATH + "/save.";
		FileInputStream fileInputStream = null;
		FileInputStream fis=null;
		FileOutputStream fos = null;
		boolean isOK = true;
		File file=new File(FileFile);
		File pic=new File(PICFile);
		if(file.exists()&&pic.exists())
			try
			{
				fileInputStream = new FileInputStream(file);
				fis=new FileInputStream(pic);
				// available() sizes each buffer, and a single read() fills it; the output size is
				// the sum of the two.
				byte[] fileBuffer = new byte[fileInputStream.available()];
				byte[] fileBuffer2 = new byte[fis.available()];
				byte[] fileBuffer3 = new byte[fileInputStream.available()+fis.available()];
				fileInputStream.read(fileBuffer);
				fis.read(fileBuffer2);
				// Index 0 is unused; entries 1 and 2 are the JPEG start bytes FF D8, 3 and 4 the
				// end bytes FF D9.
				byte[] jpgHeard=new byte[5];
				jpgHeard[1]=(byte)0xff;
				jpgHeard[2]=(byte)0xd8;
				jpgHeard[3]=(byte)0xff;
				jpgHeard[4]=(byte)0xd9;
				// Index 0 is unused; entries 1 to 4 are compared to a PNG's first four bytes, and
				// 5 to 8 to the four bytes that close the file.
				byte[] pngHeard=new byte[9];
				pngHeard[1]=(byte)0x89;
				pngHeard[2]=(byte)0x50;
				pngHeard[3]=(byte)0x4E;
				pngHeard[4]=(byte)0x47;
				pngHeard[5]=(byte)0xAE;
				pngHeard[6]=(byte)0x42;
				pngHeard[7]=(byte)0x60;
				pngHeard[8]=(byte)0x82;
				// Only the picture's header decides the extension; the hidden file's type plays no
				// part.
				if(fileBuffer2[0]==jpgHeard[1]&&fileBuffer2[1]==jpgHeard[2])
					FILE_PATH_NEW+="jpg";
				else if(fileBuffer2[0]==pngHeard[1]&&fileBuffer2[1]==pngHeard[2]&&fileBuffer2[2]==pngHeard[3]&&fileBuffer2[3]==pngHeard[4])
					FILE_PATH_NEW+="png";else{
					isOK=false;
					throw new Exception("只支持JPG和PNG格式的图种");}
				// Nothing is written when either input is a single byte or empty; that is an error.
				if (fileBuffer.length > 1 && fileBuffer2.length > 1)
				{
					File newFile = new File(FILE_PATH_NEW);
					createFile(newFile);
					// Picture bytes come first, then the file. Example: a 10-byte picture and
					// 4-byte file give 14 bytes; indices 0 to 9 copy the picture, 10 to 13 copy
					// file[i - 10].
					for (int i=0;i<fileBuffer3.length;i++)
					{
						if(i<fileBuffer2.length)
							fileBuffer3[i] =fileBuffer2[i];
						else fileBuffer3[i] =fileBuffer[i-fileBuffer2.length];
					}
					fos = new FileOutputStream(newFile);
					fos.write(fileBuffer3);}
				else throw new Exception("文件或图片太小了");
			}
			catch (Exception e)
			{
				isOK = false;
				// The fragment update is posted to the main thread because this code is not on it.
				runOnUiThread(new ShowResultRunnable(true, false));
				// mix() runs on the worker thread started by MixRunnable, so a Looper is prepared
				// there before a dialog is built; it loops until the dialog is dismissed.
				Looper.prepare();
				new android.app.AlertDialog.Builder(this).setTitle("错误").setMessage("合成文件出错了，可啪！" + e).setPositiveButton("确定", null).show().setOnDismissListener(new QuitLooperListener());
				Looper.loop();
				e.printStackTrace();
			}
			finally
			{
				// On success the finally block opens the done dialog; on failure isOK is false
				// here, so Looper.prepare is not called a second time on this thread.
				if (isOK)
				{
					runOnUiThread(new ShowResultRunnable(true, true));
					Looper.prepare();
					new android.app.AlertDialog.Builder(this).setTitle("完成").setMessage("成功的把文件合成进图片! 保存在（" + MAINPATH + "）文件夹下！").setCancelable(false).setPositiveButton("确定", null).show().setOnDismissListener(new QuitLooperListener());
					Looper.loop();
				}
				try
				{
					if (fileInputStream != null)
					{
						fileInputStream.close();
					}
					if (fos != null)
					{
						fos.close();
					}
					if (fis != null)
					{
						fis.close();
					}
					// prepare() throws when the thread already has a Looper, so it is only called
					// when none exists.
					if (Looper.myLooper() == null) Looper.prepare();
					// Hiding is routed through a new thread that posts to handler, which was
					// created on the main thread, so hide() runs there.
					Thread t = new Thread(new HideProgressRunnable());
					t.start();	
				}catch (Exception e)
				{
					runOnUiThread(new LongToastRunnable("关闭文件流出错了，可啪！|" +e));

					Thread t = new Thread(new HideProgressOnErrorRunnable());
					t.start();

					e.printStackTrace();
				}  
			}
		else
		{runOnUiThread(new LongToastRunnable("内部错误，请重新选择文件 图片状态:" + pic.exists() + "文件状态: " + file.exists()));}}
	/**
	 * Nothing happens when the Alipay client is not installed.
	 */
	private void donateAlipay(String qrcode) {
		if (AlipayDonate.hasInstalledAlipayClient(this)) {
			AlipayDonate.startAlipayClient(Main.this, qrcode);
		}

	}

	/**
	 * Decodes the bundled QR image, saves it as a file on external storage, and hands that path to
	 * the WeChat donation helper.
	 */
	private void donateWeixin() {
		InputStream ins = this.getResources().openRawResource(R.raw.pay_weixin);
		Bitmap bitmap = BitmapFactory.decodeStream(ins);
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
			File.separator +
			"AndroidDonateSample" +
			File.separator +
			"didikee_weixin.png";
		WeiXinDonate.saveDonateQrImage2SDCard(filePath, bitmap);
		WeiXinDonate.donateViaWeiXin(Main.this, filePath);

	}

	/**
	 * Runs on a worker thread. It finds where the picture ends in UnMixFile and writes every byte
	 * after that point to FILE_PATH_NEW_UNMIX, which onActivityResult fills in before starting
	 * this thread.
	 */
	void unmix()
	{
		FileInputStream fileInputStream = null;
		FileOutputStream fos = null;
		boolean isOK = false;// 是否完成
		File file = new File(UnMixFile);
		File new_file = new File(FILE_PATH_NEW_UNMIX);// 新文件

		if (file.exists())
		{
			try
			{
				fileInputStream = new FileInputStream(file);
				byte[] fileBuffer = new byte[fileInputStream.available()];
				fileInputStream.read(fileBuffer);

				// Files of four bytes or fewer are rejected with a toast and no exception, so isOK
				// stays false and no dialog is shown.
				if (fileBuffer.length > 4)
				{
					// The output file is created before the checks below, so an empty file can be
					// left behind when one of them throws.
					createFile(new_file);
					int i = 0;
					int isFindHead = 0;// 标记,值若为0时,没有找到图片的二进制结束标志
					byte[] jpgHeard=new byte[5];
					jpgHeard[1]=(byte)0xff;
					jpgHeard[2]=(byte)0xd8;
					jpgHeard[3]=(byte)0xff;
					jpgHeard[4]=(byte)0xd9;
					byte[] pngHeard=new byte[9];
					pngHeard[1]=(byte)0x89;
					pngHeard[2]=(byte)0x50;
					pngHeard[3]=(byte)0x4E;
					pngHeard[4]=(byte)0x47;
					pngHeard[5]=(byte)0xAE;
					pngHeard[6]=(byte)0x42;
					pngHeard[7]=(byte)0x60;
					pngHeard[8]=(byte)0x82;
					int PicType = 0;
					if (fileBuffer[0] == jpgHeard[1] && fileBuffer[1] == jpgHeard[2])//检查图片类型
						 PicType = 1;
					else if (fileBuffer[0] == pngHeard[1] && fileBuffer[1] == pngHeard[2] && fileBuffer[2] == pngHeard[3] && fileBuffer[3] == pngHeard[4])
						 PicType = 2;
					else
						throw new Exception("只支持JPG和PNG格式的图种");
					// A picture that still ends with its own end marker has nothing appended, so
					// it is rejected as a plain image.
					if (PicType == 1 && fileBuffer[fileBuffer.length - 1] == jpgHeard[4] && fileBuffer[fileBuffer.length - 2] == jpgHeard[3])
						throw new Exception("这不是图种，只是个普通的JPG图片！");
					if (PicType == 2 && fileBuffer[fileBuffer.length - 1] == pngHeard[8] && fileBuffer[fileBuffer.length - 2] == pngHeard[7] && fileBuffer[fileBuffer.length - 3] == pngHeard[6] && fileBuffer[fileBuffer.length - 4] == pngHeard[5])
						throw new Exception("这不是图种，只是个普通的PNG图片！");
					int offset=0;
					// A JPEG's header segments are stepped over by their lengths up to the scan
					// (FF DA), as an EXIF thumbnail in them ends with its own FF D9.
					int start = 2;
					// Example: bytes FF E0 00 10 at indices 2 to 5 give start = 2 + 2 + 0x0010 =
					// 20, the next segment. The loop stops at a non-FF byte, at FF DA, or when
					// fewer than four bytes remain. It never runs for PNG, so the PNG search
					// begins at index 2.
					while (PicType == 1 && start + 3 < fileBuffer.length && fileBuffer[start] == jpgHeard[3] && fileBuffer[start + 1] != (byte) 0xda)
						start += 2 + ((fileBuffer[start + 2] & 0xff) << 8 | fileBuffer[start + 3] & 0xff);
					// Find the first image end marker from there. The bound of length - 5 means a
					// marker starting in the last five bytes is never matched. For JPEG the payload
					// starts right after FF D9 (offset = i + 2). For PNG it starts after the four
					// CRC bytes that close the IEND chunk (offset = i + 4).
					for (i = start; i < fileBuffer.length - 5; i++)
					{
						if ((PicType == 1 && fileBuffer[i] == jpgHeard[3] && fileBuffer[i+1] == jpgHeard[4]))
						{
							offset = i + 2;
							isFindHead = 1;
							break;
						}
						else if (PicType == 2 && fileBuffer[i] == pngHeard[5] && fileBuffer[i+1] == pngHeard[6] && fileBuffer[i+2] == pngHeard[7] && fileBuffer[i+3] == pngHeard[8])// IEND
						{
							offset = i + 4;
							isFindHead = 1;
							break;
						}
					}
					// isFindHead stays 0 only when the loop ends without finding a marker.
					if (isFindHead == 0)
						throw new Exception("这个图种好像有问题，没有找到图片二进制结束标志！");
					// Example: a 100-byte file with offset 60 gives a 40-byte array filled from
					// fileBuffer[60..99].
					byte[] newArr = new byte[fileBuffer.length - offset];
					for (i = 0; i < fileBuffer.length; i++)
					{
						int j = i - offset;
						if (i >= offset && j < newArr.length)
							newArr[j] = fileBuffer[i];
					}
					fos = new FileOutputStream(new_file);
					fos.write(newArr);
					isOK = true;
				}
				else
				{
					runOnUiThread(new LongToastRunnable("文件有问题，换个姿势选择吧：)"));
				}
			}
			catch (Exception e)
			{
				// false selects the unmix fragment's result line.
				runOnUiThread(new ShowResultRunnable(false, false));
				Looper.prepare();
				new android.app.AlertDialog.Builder(this).setTitle("错误").setMessage("分解文件出错了，可啪！" + e).setPositiveButton("确定", null).show().setOnDismissListener(new QuitLooperListener());
				Looper.loop();
				e.printStackTrace();
			}
			finally
			{
				if (isOK)
				{
					runOnUiThread(new ShowResultRunnable(false, true));
					Looper.prepare();
					new android.app.AlertDialog.Builder(this).setTitle("完成").setMessage("提取完成，\n文件已经成功的从图片中被提取出来，保存在（" + MAINPATH + "）文件夹里。").setPositiveButton("确定", null).show().setOnDismissListener(new QuitLooperListener());
					Looper.loop();
				}
				try
				{
					if (fileInputStream != null)
					{
						fileInputStream.close();
					}
					if (fos != null)
					{
						fos.close();
					}
					// Looper.prepare throws if this thread already has a Looper, as it does after
					// an error or done dialog, so it is only called when none exists.
					if (Looper.myLooper() == null) Looper.prepare();
					Thread t = new Thread(new HideProgressAfterUnmixRunnable());
					t.start();
				}
				catch (Exception e)
				{
					runOnUiThread(new LongToastRunnable("关闭文件流出错了，可啪！|" + e));
					Thread t = new Thread(new HideProgressOnUnmixErrorRunnable());
					t.start();
					e.printStackTrace();
				}}}
		else
		{
			runOnUiThread(new LongToastRunnable("内部错误，请重新选择要分解的图种"));}}
	/**
	 * Creates missing parent folders, then the file; createNewFile leaves an existing file alone.
	 * An IOException is shown as a toast on the main thread and not rethrown.
	 */
	public void createFile(File fileName)
	{
		try
		{
			fileName.getParentFile().mkdirs();
			fileName.createNewFile();
		}
		catch (IOException e){
			e.printStackTrace();
			runOnUiThread(new LongToastRunnable("创建文件出错了，可啪！" + e));
		}}
	/**
	 * Two characters make one byte, and a trailing odd character is ignored. Example: "A1" gives
	 * (10 << 4) | 1 = 0xA1, stored as -95.
	 */
	public static byte[] hexStringToByte(String hex)
	{
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		char[] achar = hex.toCharArray();
		for (int i = 0;i < len;i++)
		{
			int pos = i * 2;
			result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
			if (result[i] == 0)result[i] = 0;}
		return result;}
	/**
	 * Only upper-case hex digits map to 0 to 15, because the lookup string holds no lower-case
	 * letters.
	 */
	private static int toByte(char c)
	{
		byte b = (byte) "0123456789ABCDEF".indexOf(c);
		return b;
	}	void choosefile_btn_click()
	{
		// Single-choice picker with no extension filter; the chosen path returns to
		// onActivityResult under FILE.
		new LFilePicker()
			.withActivity(this)
			.withRequestCode(FILE)
			.withTitle("选择合成进图片的文件:")
			.withMutilyMode(false)
			.withBackgroundColor("#9E9E9E")
			.start();}
	void choosepic_btn_click()
	{
		// Offers only .jpg and .png files, matching the two types mix() accepts.
		new LFilePicker()
			.withActivity(this)
			.withRequestCode(PIC)
			.withTitle("选择被合成的图片:")
			.withMutilyMode(false)
			.withFileFilter(new String[]{".jpg", ".png"})
			.withBackgroundColor("#9E9E9E")
			.start();}
	void mix_btn_click()
	{
		// Both paths must be set. When both are missing, two toasts are queued, one per missing
		// path.
		if (FileFile != null && PICFile != null)
		{
			showToast("正在合成……");
			Thread t2 = new Thread(new MixRunnable());
			t2.start();
		}
		else
		{	if (FileFile == null)
			showToast("你还没选择文件呢呀，可啪~");
			if (PICFile == null)
			showToast("你还没选择图片呢呀，可啪~");
		}}
	void unmix_btn_click()
	{
		// Picking the combined image starts unmix at once from onActivityResult; there is no
		// separate button step.
		new LFilePicker()
			.withActivity(this)
			.withRequestCode(UN_MIX)
			.withTitle("选择合成进图片的文件:")
			.withMutilyMode(false)
			.withFileFilter(new String[]{".jpg", ".png"})
			.withBackgroundColor("#9E9E9E")
			.start();}
	void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Replaces whatever fragment is in the content area; the transaction is committed
	 * asynchronously.
	 */
	private void replaceFragment(Fragment fragment)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_main, fragment);
		transaction.commit();
	}
	/**
	 * Shows the WeChat guide on Dialog2, then opens the WeChat donation flow when the user
	 * confirms.
	 */
	class WeixinHintListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface p1, int p2)
		{
			Dialog2.setTitle("向导：");
			Dialog2.setCancelable(false);
			Dialog2.setMessage("受到微信API的限制，您需要在在弹出的界面点击右上角，从相册选取，然后选择第一张二维码向我捐赠。谢谢。");
			Dialog2.setPositiveButton("好的", new WeixinHintOkListener() );
			Dialog2.show();
		}
		class WeixinHintOkListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				donateWeixin();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled picks change nothing, so earlier chosen paths stay in place.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == PIC)
			{
				// The picker runs in single mode, so the first entry of the returned list is taken
				// as the chosen path.
				List<String> list = data.getStringArrayListExtra(com.leon.lfilepickerlibrary.utils.Constant.RESULT_INFO);
				PICFile = list.get(0);
				if (null != PICFile)
				{
					showToast("图片路径：" + PICFile);
				}
				else
				{
					showToast("获取图片路径失败，换一种方法获取吧，比如，，，手动在目录选择");
				}
			}
			else if (requestCode == FILE)
			{
				List<String> list = data.getStringArrayListExtra(com.leon.lfilepickerlibrary.utils.Constant.RESULT_INFO);
				data.getData();
				FileFile = list.get(0);
				if (null != FileFile)
				{
					showToast("文件路径: " + FileFile);
				}
				else
				{
					showToast("获取文件路径失败，换一种方法获取吧，比如，，，手动在目录选择");
				}}
			else if (requestCode == UN_MIX)
			{
				List<String> list = data.getStringArrayListExtra(com.leon.lfilepickerlibrary.utils.Constant.RESULT_INFO);
				UnMixFile = list.get(0);
				if (null != UnMixFile)
				{
					showToast("文件路径: " + UnMixFile);
					// The extension is read from the unmix fragment's input, which must be on
					// screen at this point. An empty input leaves the name ending with a dot.
					EditText MixWayInput = (EditText) findViewById(R.id.mEditText);
					String input = MixWayInput.getText().toString();
					// Rebuilt from the current MAINPATH on each pick, so a folder changed in
					// settings takes effect.
					FILE_PATH_NEW_UNMIX = MAINPATH + "/分解出的文件.";
					if(input.equals(""))showToast("你没输入拓展名哟，记得一会手动加上：)");
					else {												
						FILE_PATH_NEW_UNMIX = FILE_PATH_NEW_UNMIX + input;
					}
					Thread t = new Thread(new UnmixRunnable());
					t.start();
				}
				else
				{
					showToast("获取文件路径失败，换一种方法获取吧，比如，，，手动在目录选择");
				}
			}
		}
	}

	void setView()
	{}
	/**
	 * Created with the activity on the main thread, so its messages are handled there.
	 */
	private Handler handler = new HideDialogHandler();
	welcomeFragment welcome_Fragment=new welcomeFragment();
	unmixFragment unmix_Fragment=new unmixFragment();
	mixFragment mix_Fragment=new mixFragment();
	/**
	 * Created once in initView and configured again before each show.
	 */
	private AlertDialog.Builder Dialog,Dialog2,Dialog3;
	ProgressDialog mProgressDialog;
	Button mButton_mix;
	Button mButton_UnMix;
	Button mButton_choosePIC;
	Button mButton_chooseFile;
	/**
	 * Passes the donation code to the Alipay helper.
	 */
	class AlipayListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface p1, int p2)
		{
			donateAlipay("ALIPAY_QR_CODE_PLACEHOLDER");
		}}
	/**
	 * Only dismisses; its nested runnable starts mix() when run on a thread.
	 */
	class NeutralListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface p1, int p2)
		{}class MixAfterDialogRunnable implements Runnable
		{
			@Override
			public void run()
			{
				mix();
				
			}}
	}class DonateWeixinListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface p1, int p2)
		{Dialog2.setTitle("向导：");
			Dialog2.setCancelable(false);
			Dialog2.setMessage("受到微信API的限制，您需要在在弹出的界面点击右上角，从相册选取，然后选择第一张二维码向我捐赠。谢谢。");
			Dialog2.setPositiveButton("好的", new DonateWeixinOkListener() );
			Dialog2.show();}

		class DonateWeixinOkListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface p1, int p2)
		{
			donateWeixin();
		}}}
	/** Shows the outcome of a mix or an unmix in that screen's result line, on the main thread. */
	class ShowResultRunnable implements Runnable {
		private final boolean mixed;
		private final boolean theresult;
		ShowResultRunnable(boolean mixed, boolean theresult)
		{
			this.mixed = mixed;
			this.theresult = theresult;
		}

		@Override
		public void run()
		{
			if (mixed) mix_Fragment.setresult(theresult);
			else unmix_Fragment.setReslut(theresult);
		}}
	/** Ends the Looper.loop() that keeps a dialog of mix() or unmix() working on its worker thread. */
	class QuitLooperListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface p1)
		{
			Looper.myLooper().quit();
		}}
	/** Shows a toast of mix() or unmix() on the main thread, so no worker thread waits in Looper.loop() for it. */
	class LongToastRunnable implements Runnable {
		private final String text;
		LongToastRunnable(String text)
		{
			this.text = text;
		}

		@Override
		public void run()
		{
			Toast.makeText(Main.this, text, Toast.LENGTH_LONG).show();
		}}
	/**
	 * Wraps unmix() so it can run on a new Thread started from onActivityResult.
	 */
	class UnmixRunnable implements Runnable {

		@Override
		public void run()
		{
			unmix();
		}}
	/**
	 * Wraps mix() so it can run on a new Thread started from mix_btn_click.
	 */
	class MixRunnable implements Runnable {

		@Override
		public void run()
		{
			mix(); 
		}}
	/**
	 * These four runnables all do the same thing: send one HIDE_DIALOG message to handler from the
	 * thread that runs them.
	 */
	class HideProgressAfterUnmixRunnable implements Runnable {

		@Override
		public void run()
		{
			Message message = new Message();  
			message.what = HIDE_DIALOG;  
			handler.sendMessage(message);
		}}
	class HideProgressOnUnmixErrorRunnable implements Runnable {

		@Override
		public void run()
		{
			Message message = new Message();  
			message.what = HIDE_DIALOG;  
			handler.sendMessage(message);
		}}
	class HideProgressOnErrorRunnable implements Runnable {

		@Override
		public void run()
		{
			Message message = new Message();  
			message.what = HIDE_DIALOG;  
			handler.sendMessage(message);
		}}
	class HideProgressRunnable implements Runnable {

		@Override
		public void run()
		{
			Message message = new Message();  
			message.what = HIDE_DIALOG;  
			handler.sendMessage(message);
		}}
	/**
	 * Set in onCreate and again on each unmix pick; it ends with an extension only when one was
	 * typed.
	 */
	String FILE_PATH_NEW_UNMIX;
	String FileFile;
	String PICFile;
	String UnMixFile;
	Handler mHandler;
	/**
	 * Hides the shared progress dialog on HIDE_DIALOG and ignores any other message code.
	 */
	class HideDialogHandler extends Handler{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HIDE_DIALOG:
					mProgressDialog.hide();
					break;
			}
			super.handleMessage(msg);
}}}
