/*
 * Collects seven tags for a photo post before it is published: age, skin, category, effect, brand,
 * product name and grade. Label choices come from a server download, which is cached to local
 * tables. When the device is offline or the download fails, the cached tables are used instead.
 * Each picker screen returns an id and name array through onActivityResult, and those values fill
 * both the fields and the views. concateStr joins the ids and the names into comma-separated
 * strings with fixed positions, and initData parses those strings back when an earlier unsent post
 * is resumed. The next-step and finish actions validate and forward everything to
 * PublishTopicActivity, while cancel or back can store the tags as a single unsent-post row before
 * closing.
 */
package com.draralor.freegoumall;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.app.DraraLorApp;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.AddLabel;
import com.draralor.freegoumall.bean.AddLabel.LabelInfo;
import com.draralor.freegoumall.bean.Age;
import com.draralor.freegoumall.bean.Categ;
import com.draralor.freegoumall.bean.EffectModel;
import com.draralor.freegoumall.bean.FailTopicBean;
import com.draralor.freegoumall.bean.Grade;
import com.draralor.freegoumall.bean.Skin;
import com.draralor.freegoumall.bean.SysLabels;
import com.draralor.freegoumall.bean.SysLabels.Label;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.db.FailTopicDao;
import com.draralor.freegoumall.db.SysLabelAgeDao;
import com.draralor.freegoumall.db.SysLabelCategDao;
import com.draralor.freegoumall.db.SysLabelEffectDao;
import com.draralor.freegoumall.db.SysLabelGradeDao;
import com.draralor.freegoumall.db.SysLabelSkinDao;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.ThreadPoolUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ActionSheetDialog;
import com.draralor.freegoumall.view.ActionSheetDialog.OnSheetItemClickListener;
import com.draralor.freegoumall.view.ActionSheetDialog.SheetItemColor;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * @ClassName: EditTagsActivity
 * @Description: 添加编辑标签页
 */
public class EditTagsActivity extends BaseActivity {
	/**请求选择商品码*/
	private static final int REQUEST_CODE_SELECT_PRODUCT = 0x0;
	/**请求选择年龄码*/
	private static final int REQUEST_CODE_SELECT_AGE = 0x1;
	/**请求选择皮肤码*/
	private static final int REQUEST_CODE_SELECT_SKIN = 0x2;
	/**请求选择等级码*/
	private static final int REQUEST_CODE_SELECT_GRADE = 0x3;
	/**请求选择分类码*/
	private static final int REQUEST_CODE_SELECT_CATEGORY = 0x4;
	/**请求搜索码*/
	private static final int REQUEST_CODE_SEARCH = 0x5;
	
	/**下一步*/
	private TextView tvTbRight;
	
	/**从订单中获取*/
	private RelativeLayout rlGetFromOrder;
	/**品牌*/
	private TextView tvBrand;
	/**品牌搜索删除按钮*/
	private ImageView ivCleanBrand;
	/**商品名称*/
	private TextView tvtTradeName;
	/**星级*/
	private RelativeLayout rlCmdtyGrade;
	/**贴子年龄视图层*/
	private RelativeLayout rlAge;
	/**贴子年龄*/
	private TextView tvAge;
	/**贴子皮肤视图层*/
	private RelativeLayout rlSkin;
	/**贴子皮肤*/
	private TextView tvSkin;
	/**贴子分类视图层*/
	private RelativeLayout rlCategory;
	/**贴子分类*/
	private TextView tvCategory;
	
	/**贴子功效*/
	private EditText etEffect;
	/**商品等级*/
	private TextView tvCmdtyGrade;
	/**商品名称搜索删除按钮*/
	private ImageView ivCleanProdName;
	
	/**完成*/
	private Button btFinish;
	/**取消*/
	private Button btCancel;
	
	/**
	 * Reused for every launch and cleared first, so extras meant for one screen never carry over
	 * into the next.
	 */
	private Bundle bundle;
	private Intent lastIntent;
	/** 处理后的图片存储路径 */
	private String picOutPath;
	
	/**
	 * Built on the first failed validation and then kept, so later failures only show it again.
	 */
	private Dialog dialog;
	
	/**
	 * Label lists for the pickers. They stay null until a server load starts or the local cache
	 * has rows, and each picker checks for null or empty before opening.
	 */
	private ArrayList<Age> ages;
	private ArrayList<Skin> skins;
	private ArrayList<Grade> grades;
	private ArrayList<Categ> categorys;
	private ArrayList<EffectModel> effectModels;
	private String content = "";
	
	/**
	 * Each array holds {id, name}. A picker result replaces the whole array, and a resend fills it
	 * from the incoming id and name strings.
	 */
	private String[] ageLabel = new String[2];
	private String[] skinLabel = new String[2];
	private String[] gradeLabel = new String[2];
	/**0为分类id,1为分类,2为功效id,3为功效*/
	private String[] categoryLabel = new String[4];
	
	/**
	 * Server ids for the brand and product labels. 0 means no id has arrived yet, and concateStr
	 * then writes the digit of the position instead.
	 */
	private int retBrandId = 0;
	private int retTradeId = 0;
	
	private ProgressBarDialog mPD;
	
	/**
	 * Counts retries of the label download.
	 */
	private int tryCount = 0;
	
	/**
	 * Brand id returned by the search screen. It is -1 until a brand is picked and is sent back
	 * with each later search.
	 */
	private int brandId = -1;
	private String sku;
	/**
	 * When true, the screen restores tags from an earlier unsent post.
	 */
	private boolean isSendAgain = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit_tags;
	}

	/**
	 * Binds the views and keeps the launching intent, which initData reads, so this must run
	 * before initData. The effect field starts disabled until a category whose effect is the
	 * custom tags text is picked.
	 */
	@Override
	protected void setupViews() {
		setTitleBarLeft(R.drawable.selector_bt_drawable_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				animFinish();
			}
		});
		
		setTitleBarTitle(R.string.edit_tags_title);
		
		tvTbRight = (TextView) findViewById(R.id.tv_tb_right);
		tvTbRight.setVisibility(View.VISIBLE);
		tvTbRight.setText(R.string.edit_tags_next_step);
		
		rlGetFromOrder = (RelativeLayout) findViewById(R.id.aty_edit_tags_from_order);
		tvBrand = (TextView) findViewById(R.id.aty_edit_tags_brand);
		tvtTradeName = (TextView) findViewById(R.id.aty_edit_tags_trade_name);
		rlAge = (RelativeLayout) findViewById(R.id.aty_edit_tags_age_rl);
		tvAge = (TextView) findViewById(R.id.aty_edit_tags_age);
		rlSkin = (RelativeLayout) findViewById(R.id.aty_edit_tags_skin_rl);
		tvSkin = (TextView) findViewById(R.id.aty_edit_tags_skin);
		rlCategory = (RelativeLayout) findViewById(R.id.aty_edit_tags_category_rl);
		tvCategory = (TextView) findViewById(R.id.aty_edit_tags_category);
		etEffect = (EditText) findViewById(R.id.aty_edit_tags_effect);
		etEffect.setEnabled(false);
		rlCmdtyGrade = (RelativeLayout) findViewById(R.id.aty_edit_tags_cmdty_grade_rl);
		tvCmdtyGrade = (TextView) findViewById(R.id.aty_edit_tags_cmdty_grade);
		btFinish = (Button) findViewById(R.id.aty_edit_tags_finish);
		btCancel = (Button) findViewById(R.id.aty_edit_tags_cancel);
		ivCleanBrand = (ImageView) findViewById(R.id.aty_edit_tags_brand_clean);
		ivCleanProdName = (ImageView) findViewById(R.id.aty_edit_tags_trade_name_clean);
		
		lastIntent = getIntent();
		
		mPD = new ProgressBarDialog(this, R.string.edit_tags_saving);
	}

	@Override
	protected void initData() {
		// picOutPath comes from the launching screen and must be non-empty by the time the user
		// publishes.
		picOutPath = lastIntent.getStringExtra("picOutPath");
		isSendAgain = lastIntent.getBooleanExtra("sendAgain", false);
		
		ivCleanBrand.setVisibility(View.INVISIBLE);
		ivCleanProdName.setVisibility(View.INVISIBLE);
		
		// The name string holds, in order, age, skin, category, effect, brand, product and grade,
		// matching what concateStr(1) writes. For example, a name string of only three parts fills
		// just age, skin and category.
		if (isSendAgain) {
			String tagsIdStr = lastIntent.getStringExtra("tagsIdStr");
			String tagsNameStr = lastIntent.getStringExtra("tagsNameStr");
			sku = lastIntent.getStringExtra("sku");
			content = lastIntent.getStringExtra("content");
			
			String[] tagsNameStrs = tagsNameStr.split(",");
			int tagsNameLen = tagsNameStrs.length;
			if (tagsNameLen >= 1) {
				tvAge.setText(tagsNameStrs[0]);
				ageLabel[1] = tagsNameStrs[0];
			}
			if (tagsNameLen >= 2) {
				tvSkin.setText(tagsNameStrs[1]);
				skinLabel[1] = tagsNameStrs[1];
			}
			if (tagsNameLen >= 3) {
				tvCategory.setText(tagsNameStrs[2]);
				categoryLabel[1] = tagsNameStrs[2];
			}
			if (tagsNameLen >= 4) {
				etEffect.setText(tagsNameStrs[3]);
				categoryLabel[3] = tagsNameStrs[3];
			}
			if (tagsNameLen >= 5) {
				String brandName = tagsNameStrs[4];
				tvBrand.setText(brandName);
				if (!TextUtils.isEmpty(brandName)) {
					ivCleanBrand.setVisibility(View.VISIBLE);
				}
			}
			if (tagsNameLen >= 6) {
				String tradeName = tagsNameStrs[5];
				tvtTradeName.setText(tradeName);
				if (!TextUtils.isEmpty(tradeName)) {
					ivCleanProdName.setVisibility(View.VISIBLE);
				}
			}
			if (tagsNameLen >= 7) {
				tvCmdtyGrade.setText(tagsNameStrs[6]);
				gradeLabel[1] = tagsNameStrs[6];
			}
			
			// The id string uses the same seven positions as concateStr(0), with the brand and
			// product ids at positions 4 and 5 parsed as integers.
			String[] tagsIdStrs = tagsIdStr.split(",");
			ageLabel[0] = tagsIdStrs[0];
			skinLabel[0] = tagsIdStrs[1];
			categoryLabel[0] = tagsIdStrs[2];
			categoryLabel[2] = tagsIdStrs[3];
			retBrandId = Integer.parseInt(tagsIdStrs[4]);
			retTradeId = Integer.parseInt(tagsIdStrs[5]);
			gradeLabel[0] = tagsIdStrs[6];
		}
		// Offline, the pickers fall back to labels cached by an earlier successful download.
		if (NetUtil.isConnected(this)) {
			loadSysLabelTask();
		}else {
			loadLocalData();
			showShortToast(R.string.not_net_tip);
		}
	}
	
	/**
	 * 加载系统标签任务
	 */
	private void loadSysLabelTask() {
		// Fresh lists are made on every call, so a retry starts empty, and the pickers see empty
		// lists until a download succeeds.
		ages = new ArrayList<Age>();
		skins = new ArrayList<Skin>();
		grades = new ArrayList<Grade>();
		categorys = new ArrayList<Categ>();
		effectModels = new ArrayList<EffectModel>();
		ReqNetCallBack<SysLabels> netCallBack = new ReqNetCallBack<SysLabels>(SysLabels.class);
		FGHttpClient.doGet(Config.getSysLabelsUrl(), netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			
			@Override
			public <T> void onSuccessResp(T data) {
				if (data != null) {
					ArrayList<Label> sysLabels = ((SysLabels) data).sysLabels;
					if (sysLabels == null || sysLabels.isEmpty()) {
						showShortToast(R.string.load_tags_fail);
						loadLocalData();
						return;
					}
					
					// Each label is sorted by comparing its category with a localized string
					// resource, and labels matching none of the five are dropped. Only effect
					// labels keep their parent name.
					for (Label label : sysLabels) {
						if (getString(R.string.edit_tags_your_age).equals(label.category)) {
							Age age = new Age();
							age.setId(label.id);
							age.setName(label.name);
							ages.add(age);
						} else if(getString(R.string.edit_tags_your_skin).equals(label.category)) {
							Skin skin = new Skin();
							skin.setId(label.id);
							skin.setName(label.name);
							skins.add(skin);
						}else if(getString(R.string.edit_tags_grades).equals(label.category)) {
							Grade grade = new Grade();
							grade.setId(label.id);
							grade.setName(label.name);
							grades.add(grade);
						}else if(getString(R.string.edit_tags_category).equals(label.category)) {
							Categ categ = new Categ();
							categ.setId(label.id);
							categ.setName(label.name);
							categorys.add(categ);
						}else if(getString(R.string.edit_tags_effect).equals(label.category)) {
							EffectModel effectModel = new EffectModel();
							effectModel.setId(label.id);
							effectModel.setpName(label.p_name);
							effectModel.setName(label.name);
							effectModels.add(effectModel);
						}
					}
					// Only a non-empty download reaches the cache, so a failed or empty response
					// never replaces the stored labels.
					saveDataToDB(ages, skins, grades, categorys, effectModels);
				}
			}
			
			@Override
			public <T> void onFailResp(T data) {
				// At most one retry runs, because tryCount is never reset during this activity.
				// Cached labels are loaded once no retry is left, so the pickers still work offline.
				if (tryCount < 1) {
					loadSysLabelTask();
					tryCount++;
				} else {
					loadLocalData();
				}
			}
		});
	}
	
	/**
	 * 加载本地数据库中的数据
	 */
	protected void loadLocalData() {
		// Runs on the thread pool and replaces a list only when its table has rows. An empty table
		// leaves the list as it was, which is null when nothing was loaded before.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				SysLabelAgeDao ageDao = new SysLabelAgeDao(EditTagsActivity.this);
				if (ageDao.getTotalCount() > 0) {
					ages = ageDao.queryAll();
				}
				SysLabelSkinDao skinDao = new SysLabelSkinDao(EditTagsActivity.this);
				if (skinDao.getTotalCount() > 0) {
					skins = skinDao.queryAll();
				}
				SysLabelGradeDao gradeDao = new SysLabelGradeDao(EditTagsActivity.this);
				if (gradeDao.getTotalCount() > 0) {
					grades = gradeDao.queryAll();
				}
				SysLabelCategDao categDao = new SysLabelCategDao(EditTagsActivity.this);
				if (categDao.getTotalCount() > 0) {
					categorys = categDao.queryAll();
				}
				SysLabelEffectDao effectDao = new SysLabelEffectDao(EditTagsActivity.this);
				if (effectDao.getTotalCount() > 0) {
					effectModels = effectDao.queryAll();
				}
			}
		};
		ThreadPoolUtil.getInstance().execute(r);
	}
	
	/**
	 * 将数据保存到数据库
	 * @param ages
	 * @param skins
	 * @param grades
	 * @param categorys
	 * @param effectModels
	 */
	protected void saveDataToDB(final ArrayList<Age> ages, final ArrayList<Skin> skins, final ArrayList<Grade> grades, 
			final ArrayList<Categ> categorys, final ArrayList<EffectModel> effectModels) {
		// Each of the five tables is emptied and then filled with the new list, so the cache
		// mirrors the latest download. A category with no labels in that download leaves its table
		// empty.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				SysLabelAgeDao ageDao = new SysLabelAgeDao(EditTagsActivity.this);
				if (ageDao.getTotalCount() > 0) {
					ageDao.deleteAll();
				}
				ageDao.add(ages);
				SysLabelSkinDao skinDao = new SysLabelSkinDao(EditTagsActivity.this);
				if (skinDao.getTotalCount() > 0) {
					skinDao.deleteAll();
				}
				skinDao.add(skins);
				SysLabelGradeDao gradeDao = new SysLabelGradeDao(EditTagsActivity.this);
				if (gradeDao.getTotalCount() > 0) {
					gradeDao.deleteAll();
				}
				gradeDao.add(grades);
				SysLabelCategDao categDao = new SysLabelCategDao(EditTagsActivity.this);
				if (categDao.getTotalCount() > 0) {
					categDao.deleteAll();
				}
				categDao.add(categorys);
				SysLabelEffectDao effectDao = new SysLabelEffectDao(EditTagsActivity.this);
				if (effectDao.getTotalCount() > 0) {
					effectDao.deleteAll();
				}
				effectDao.add(effectModels);
			}
		};
		
		ThreadPoolUtil.getInstance().execute(r);
	}

	@Override
	protected void setListener() {
		rlAge.setOnClickListener(this);
		rlSkin.setOnClickListener(this);
		rlCategory.setOnClickListener(this);
		rlCmdtyGrade.setOnClickListener(this);
		rlGetFromOrder.setOnClickListener(this);
		btFinish.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		tvTbRight.setOnClickListener(this);
		tvBrand.setOnClickListener(this);
		tvtTradeName.setOnClickListener(this);
		ivCleanBrand.setOnClickListener(this);
		ivCleanProdName.setOnClickListener(this);
	}
	
	/**
	 * Dispatches by view id. Brand and product both open the same search screen with the current
	 * names and brandId, where searchType 0 means brand and 1 means product.
	 */
	@Override
	public void onClickEffe(View v) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.clear();
		switch (v.getId()) {
		case R.id.aty_edit_tags_from_order:
			startActivityForResult(SelectProductActivity.class, REQUEST_CODE_SELECT_PRODUCT);
			break;
		case R.id.aty_edit_tags_brand:// 品牌
			bundle.putInt("searchType", 0);
			bundle.putInt("brandId", brandId);
			bundle.putString("brand", tvBrand.getText().toString().trim());
			bundle.putString("product", tvtTradeName.getText().toString().trim());
			startActivityForResult(SearchBrandActivity.class, bundle, REQUEST_CODE_SEARCH);
			break;
		// Only the text is cleared and retBrandId keeps its value. validaInput then fails until a
		// brand is chosen again.
		case R.id.aty_edit_tags_brand_clean:// 清除搜索
			tvBrand.setText("");
			ivCleanBrand.setVisibility(View.INVISIBLE);
			break;
		case R.id.aty_edit_tags_trade_name:// 商品名称
			bundle.putInt("searchType", 1);
			bundle.putInt("brandId", brandId);
			bundle.putString("brand", tvBrand.getText().toString().trim());
			bundle.putString("product", tvtTradeName.getText().toString().trim());
			startActivityForResult(SearchBrandActivity.class, bundle, REQUEST_CODE_SEARCH);
			break;
		case R.id.aty_edit_tags_trade_name_clean:// 清除搜索
			tvtTradeName.setText("");
			ivCleanProdName.setVisibility(View.INVISIBLE);
			break;
		case R.id.aty_edit_tags_age_rl:
			// Pickers open only with loaded labels, and a null or empty list shows a no-data toast
			// instead.
			if (ages != null && !ages.isEmpty()) {
				Intent intent = new Intent(this, AgeSelectActivity.class);
				intent.putExtra("ages", ages);
				startActivityForResult(intent, REQUEST_CODE_SELECT_AGE);
			}else {
				showShortToast(R.string.edit_tags_no_data);
			}
			break;
		case R.id.aty_edit_tags_skin_rl:
			if (skins != null && !skins.isEmpty()) {
				Intent intent = new Intent(this, SkinSelectActivity.class);
				intent.putExtra("skins", skins);
				startActivityForResult(intent, REQUEST_CODE_SELECT_SKIN);
			}else {
				showShortToast(R.string.edit_tags_no_data);
			}
			break;
		case R.id.aty_edit_tags_category_rl:
			if (categorys != null && !categorys.isEmpty()) {
				// The category and effect lists travel together, since the category picker returns
				// both a category and an effect.
				bundle.putSerializable("categorys", categorys);
				bundle.putSerializable("effects", effectModels);
				Intent intent = new Intent(this, CategorySelectActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
			}else {
				showShortToast(R.string.edit_tags_no_data);
			}
			break;
		case R.id.aty_edit_tags_cmdty_grade_rl:
			if (grades != null && !grades.isEmpty()) {
				Intent intent = new Intent(this, CmdtyGradeSelectActivity.class);
				intent.putExtra("grades", grades);
				startActivityForResult(intent, REQUEST_CODE_SELECT_GRADE);
			}else {
				showShortToast(R.string.edit_tags_no_data);
			}
			break;
		// The finish button and the title-bar next step both lead to publishing.
		case R.id.aty_edit_tags_finish:
			startPublishActivity();
			break;
		case R.id.aty_edit_tags_cancel:
			showDialog();
			break;
		case R.id.tv_tb_right:
			startPublishActivity();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 传值到发布贴子界面
	 */
	private void startPublishActivity() {
		// Publishing needs all seven tags to pass validation and a non-empty processed picture
		// path.
		if (validaInput()) {
			if (TextUtils.isEmpty(picOutPath)) {// 如果处理后的图片路径为空
				showShortToast(R.string.edit_tags_get_pic_fail);// 提示获取图片失败
			}else {
				// The star is the first character of the grade text, which validaInput has already
				// found non-empty. For example, a grade text starting with 4 gives "4".
				String star = tvCmdtyGrade.getText().toString().substring(0, 1);
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("picOutPath", picOutPath);
				bundle.putString("tagsIdStr", concateStr(0));
				bundle.putString("tagsNameStr", concateStr(1));
				bundle.putString("star", star);
				bundle.putString("sku", sku);
				bundle.putString("content", content);
				bundle.putBoolean("sendAgain", isSendAgain);
				startActivity(PublishTopicActivity.class, bundle);
			}
		}else {
			if (dialog == null) {
				dialog = new Dialog(this, R.style.ThemeIOSDialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = View.inflate(this, R.layout.dialog_fill_tags, null);
				dialog.setContentView(view);
				TextView ok = (TextView) view.findViewById(R.id.dialog_fill_tags_ok);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			dialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String brandName;
		String productName;
		switch (requestCode) {
		case REQUEST_CODE_SELECT_PRODUCT:
			// Null data, as when the picker closes without a result, leaves everything unchanged.
			if (data != null) {
				brandName = data.getStringExtra("brandName");
				productName = data.getStringExtra("productName");
				sku = data.getStringExtra("sku");
				
				if (!TextUtils.isEmpty(brandName)) {
					tvBrand.setText(brandName.trim());
					ivCleanBrand.setVisibility(View.VISIBLE);
					// A chosen name is registered on the server so its label id can be filled in
					// when the reply comes back.
					addLabelTask(0, brandName.trim());
				}else {
					tvBrand.setText("");
					// An empty brand name also resets retBrandId to 0, so concateStr writes its
					// position digit for the brand.
					retBrandId = 0;
					showShortToast(R.string.edit_tags_get_brand_fail);
				}
				
				if (!TextUtils.isEmpty(productName)) {
					tvtTradeName.setText(productName.trim());
					ivCleanProdName.setVisibility(View.VISIBLE);
					addLabelTask(1, productName.trim());
				}else {
					showShortToast(R.string.edit_tags_get_product_fail);
				}
			}
			break;
		case REQUEST_CODE_SELECT_AGE:
			if (data != null) {
				// The returned array replaces ageLabel even when its length is wrong, but only a
				// two-item array updates the shown text.
				ageLabel = data.getStringArrayExtra("ageLabel");
				if (ageLabel.length == 2) {
					tvAge.setText(ageLabel[1].trim());
				}else {
					showShortToast(R.string.edit_tags_sel_age_fail);
				}
			}
			break;
		case REQUEST_CODE_SELECT_SKIN:
			if (data != null) {
				skinLabel = data.getStringArrayExtra("skinLabel");
				if (skinLabel.length == 2) {
					tvSkin.setText(skinLabel[1].trim());
				}else {
					showShortToast(R.string.edit_tags_sel_skin_fail);
				}
			}
			break;
		case REQUEST_CODE_SELECT_GRADE:
			if (data != null) {
				gradeLabel = data.getStringArrayExtra("gradeLabel");
				if (gradeLabel.length == 2) {
					tvCmdtyGrade.setText(gradeLabel[1].trim());
				}else {
					showShortToast(R.string.edit_tags_sel_grade_fail);
				}
			}
			break;
		case REQUEST_CODE_SELECT_CATEGORY:
			if (data != null) {
				// A four-item array is {category id, category, effect id, effect}. The effect box
				// becomes editable only when the effect equals the custom tags text, and because
				// validaInput rejects that text, the user must type an effect of their own.
				categoryLabel = data.getStringArrayExtra("categoryLabel");
				if (categoryLabel.length == 4) {
					tvCategory.setText(categoryLabel[1].trim());
					if (getString(R.string.custom_tags).equals(categoryLabel[3])) {
						etEffect.setEnabled(true);
					}else {
						etEffect.setEnabled(false);
					}
					etEffect.setText(categoryLabel[3].trim());
				}else {
					showShortToast(R.string.edit_tags_sel_category_fail);
				}
			}
			break;
		// 搜索后的返回
		case REQUEST_CODE_SEARCH:
			// Only result code 1 carries a search result, and any other code leaves the fields
			// unchanged.
			if (resultCode == 1) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					brandId = bundle.getInt("brandId", -1);
					//品牌
					String lastBrandName = tvBrand.getText().toString().trim();
					String brandName2 = bundle.getString("brand");
					// A name is applied and registered only when it is non-empty and differs from
					// the one shown. Picking the same brand again therefore sends no new request.
					if (!lastBrandName.equals(brandName2) && !brandName2.equals("")) {
						tvBrand.setText(brandName2.trim());
						ivCleanBrand.setVisibility(View.VISIBLE);
						addLabelTask(0, brandName2.trim());
					}
					String lastProductName = tvtTradeName.getText().toString().trim();
					String productName2 = bundle.getString("product");
					if (!lastProductName.equals(productName2) && !productName2.equals("")) {
						tvtTradeName.setText(productName2.trim());
						ivCleanProdName.setVisibility(View.VISIBLE);
						addLabelTask(1, productName2.trim());
					}
				
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加标签任务
	 */
	private void addLabelTask(final int flag, String label) {
		// Flag 0 targets the brand id, and any other value targets the product id. The id is set
		// from the reply only when it reports success with a label, so a failed or empty reply
		// leaves it at 0.
		if (!TextUtils.isEmpty(label)) {
			// 新标签返回id前先用占位，注册失败也不会沿用旧id
			if (flag == 0) {
				retBrandId = 0;
			}else {
				retTradeId = 0;
			}
			RequestParams params = new RequestParams();
			params.put("freetoken", UserInfoUtil.getUserToken(this));
			params.put("labelName", label);
			
			ReqNetCallBack<AddLabel> netCallBack = new ReqNetCallBack<AddLabel>(AddLabel.class);
			FGHttpClient.doPost(Config.getAddLabelUrl(), params, netCallBack);
			netCallBack.setNetCallBackListener(new INetCallBackListener() {
				
				@Override
				public <T> void onSuccessResp(T data) {
					if (data != null) {
						AddLabel labelBean = (AddLabel) data;
						if (labelBean.success) {
							LabelInfo infos = labelBean.infos;
							if (infos == null || infos.label == null) {
								return;
							}
							
							if (flag == 0) {
								retBrandId = infos.label.id;
							}else {
								retTradeId = infos.label.id;
							}
						}
					}
				}
				
				@Override
				public <T> void onFailResp(T data) {
				}
			});
		}
		
	}
	
	/**
	 * 输入校验
	 * @return
	 */
	private boolean validaInput() {
		// Passes only when all seven fields have text and the effect is not the custom tags text,
		// which marks an effect still to be typed.
		String brand = tvBrand.getText().toString();
		String tradeName = tvtTradeName.getText().toString();
		String age = tvAge.getText().toString();
		String skin = tvSkin.getText().toString();
		String category = tvCategory.getText().toString();
		String effect = etEffect.getText().toString();
		String grade = tvCmdtyGrade.getText().toString();
		
		return !TextUtils.isEmpty(brand) && !TextUtils.isEmpty(tradeName) &&
				!TextUtils.isEmpty(age) && !TextUtils.isEmpty(skin) &&
				!TextUtils.isEmpty(category) && !TextUtils.isEmpty(effect) &&
				!TextUtils.isEmpty(grade) && !getString(R.string.custom_tags).equals(effect);
	}
	
	/**
	 * Back never closes the screen directly. It asks whether to keep the tags as an unsent post.
	 */
	@Override
	public void onBackPressed() {// 捕捉返回键的方法
		showDialog();
	}
	
	/**
	 * 展示对话框
	 */
	private void showDialog() {
		// Save shows progress and stores a draft, while not save closes without storing anything.
		final ActionSheetDialog dialog = new ActionSheetDialog(this);
		dialog.builder().setCancelable(true).setCanceledOnTouchOutside(true);
		String saveStr = getString(R.string.edit_tags_save);
		String notSaveStr = getString(R.string.edit_tags_not_save);
		
		dialog.addSheetItem(saveStr, SheetItemColor.Blue, new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				dialog.dismissDialog();
				mPD.show();
				saveSendFailTopic();
			}
		});
		
		dialog.addSheetItem(notSaveStr, SheetItemColor.Red, new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				dialog.dismissDialog();
				animFinish();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 保存发贴失败的Topic
	 */
	private void saveSendFailTopic() {
		// Deletes every stored failed post first, so only the latest draft is kept. The star is
		// stored empty and sendAgain is stored true, so a restored draft follows initData's
		// restore path. The screen closes on the UI thread once the row is written.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				FailTopicDao dao = new FailTopicDao(DraraLorApp.app);
				if (dao.getTotalCount() > 0) {
					dao.deleteAll();
				}
				
				FailTopicBean failTopic = new FailTopicBean();
				failTopic.setPicPath(picOutPath);
				failTopic.setSku(sku);
				failTopic.setStar("");
				failTopic.setTagsIdStr(concateStr(0));
				failTopic.setTagsNameStr(concateStr(1));
				failTopic.setContent(content);
				failTopic.setSendAgain(true);
				
				dao.add(failTopic);
				
				runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mPD.dismiss();
					animFinish();
				}
			});
			}
		};
		ThreadPoolUtil.getInstance().execute(r);
	}
	
	/**
	 * 组合产品标签id或名称字符串
	 * @param type	0为Id，1为名称
	 */
	public String concateStr(int type) {
		// Both strings use the same seven positions: age, skin, category, effect, brand, product,
		// grade. For ids, an empty label array or a zero server id becomes the digit of its
		// position; with no brand id and no product id, the middle reads ",4,5,". Names come
		// straight from the views, and empty ones leave empty slots such as ",,". Any type other
		// than 0 or 1 returns an empty string.
		String s = "";
		if (type == 0) {
			StringBuffer buf = new StringBuffer();
			buf.append((ageLabel.length < 1 ? "0" : ageLabel[0]) + ",");
			buf.append((skinLabel.length < 1 ? "1" : skinLabel[0]) + ",");
			buf.append((categoryLabel.length < 1 ? "2" : categoryLabel[0]) + ",");//类别1
			buf.append((categoryLabel.length < 3 ? "3" : categoryLabel[2]) + ",");//类别2
			buf.append((retBrandId == 0 ? "4" : retBrandId) + ",");
			buf.append((retTradeId == 0 ? "5" : retTradeId) + ",");
			buf.append(gradeLabel.length < 1 ? "6" : gradeLabel[0]);
			
			s = buf.toString();
		}else if (type == 1) {
			StringBuffer buf = new StringBuffer();
			buf.append(tvAge.getText().toString() + ",");
			buf.append(tvSkin.getText().toString() + ",");
			buf.append(tvCategory.getText().toString() + ",");
			buf.append(etEffect.getText().toString() + ",");
			buf.append(tvBrand.getText().toString() + ",");
			buf.append(tvtTradeName.getText().toString() + ",");
			buf.append(tvCmdtyGrade.getText().toString());
			
			s = buf.toString();
		}
		
		return s;
	}
	
	/**
	 * A new launch into this instance replaces only the picture path, the content and the resend
	 * flag, which defaults to true here. Tags already on screen stay as they are.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		picOutPath = intent.getStringExtra("picOutPath");
		content = intent.getStringExtra("content");
		isSendAgain = intent.getBooleanExtra("sendAgain", true);
	}
	
}
