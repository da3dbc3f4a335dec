/*
 * Acts as the business layer that joins the screens to the local MutualDao store, the shared
 * preferences and a single HTTP servlet for stories and magazines. Most read methods ask MutualDao
 * for cached rows first. When the cache is empty or short, they call a saveyXxx loader, which
 * posts a dotype query, parses the reply as a JSON array of story objects, saves each Article
 * through MutualDao, and then re-queries the cache. Story bodies and memos are written to files in
 * the FileUtil cache path, and the database is updated with those file names. Preferences under
 * "manager" hold the current magazine id, its picture version and the last day-recommendation
 * date, and several methods read these to build requests.
 */
package com.milavan.biz;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.comm.file.FileUtil;
import com.comm.file.HttpUtil;
import com.comm.file.SharedTools;
import com.comm.function.Util;
import com.comm.image.ImageUtil;
import com.milavan.R;
import com.milavan.dao.MutualDao;
import com.milavan.entity.Article;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only the Context. Every method builds a fresh MutualDao from it, so no database handle is
 * kept between calls.
 */
public class MutualBiz {
	private Context context;
	/**
	 * Created lazily by getInstance from the first Context passed in. Later calls return that same
	 * object and ignore their argument.
	 */
	private static MutualBiz singleton;
	/**
	 * Public, so callers may create separate instances alongside the shared one that getInstance
	 * returns.
	 */
	public MutualBiz(Context context){
		this.context = context;
	}
	public static MutualBiz getInstance(Context context){
		if(singleton == null){
			singleton = new MutualBiz(context);
		}
		
		return singleton;
	}
	public String queryArtIds() {
		MutualDao md = new MutualDao(context);
		return md.queryArtId();
	}
    /**
     * 下载服务器端分类的书
     * @param typeid	分类id
     * @param ids	阅读书的id列表
     * @return
     * @throws Exception
     */
	public int saveyArticeByCate(int typeid, String ids)
			throws Exception {
		MutualDao md = new MutualDao(context);
		int result = 0;
		String resultstr = "";
		String url = "http://wap.tales.example/admin/MutualServlet1_4";
		// The id parameter carries the magazine id stored under manager/magaId by saveyMagaID. The
		// ids string is sent as given; queryArticlePg passes queryMinArtId for the same category
		// here.
		String param = "dotype=queryArt&categoryId=" + typeid + "&ids=" + ids 
				+ "&id="
				+ SharedTools.getInt(context, "manager", "magaId");
		
		// Integer division by 1024 makes any request under 1 KB log as 0. The figure is only
		// logged and never checked.
		int paramLengKb = param.getBytes().length/1024;
		Util.log("MutualBiz", "上传数据大小="+paramLengKb);
		resultstr = HttpUtil.request(context, url, param);
		// A null or empty reply returns 0 and stores nothing. A non-empty reply that is not a JSON
		// array throws from the JSONArray constructor and propagates to the caller.
		if (resultstr == null || "".equals(resultstr))
			return result;
		
		Util.log("MutualBiz", "下载数据大小="+resultstr.getBytes().length/1024);
		JSONArray artArray = new JSONArray(resultstr);
		// Every listed key must be present. A missing key throws JSONException, which aborts the
		// loop after the earlier articles have already been saved.
		for (int i = 0; i < artArray.length(); i++) {
			JSONObject artObject = artArray.getJSONObject(i);
			Article article = new Article();
			article.setBid(artObject.getInt("bid"));
			article.setTitle(artObject.getString("title"));
			article.setSmemo(artObject.getString("smemo"));
			article.setAuthor(artObject.getString("author"));
			article.setBtype(artObject.getString("btype"));
			article.setPic(artObject.getString("pic"));
			article.setAdate(artObject.getString("adate"));
			article.setMagaId(artObject.getInt("magaId"));
			article.setViewcount(artObject.getInt("viewcount"));
			article.setGood(artObject.getInt("good"));
			article.setBad(artObject.getInt("bad"));
			article.setFee(artObject.getInt("fee"));
			article.setShareurl(artObject.getString("shareurl"));
			md.saveArtice(article);
		}
		// Returns 1 whenever a reply was parsed, including an empty array with no stories.
		return 1;
	}

	/**
	 * 更新最新的书
	 * @param typeid
	 * @return
	 * @throws Exception
	 */
	public int saveyArtice(int typeid) throws Exception {
		MutualDao md = new MutualDao(context);
		// Unlike the other loaders, this one returns -1 for an empty reply and 0 after parsing.
		int result = -1;
		// maxbid gives the largest cached bid for the category. The query string then carries two
		// id parameters: this bid first, then the stored magazine id.
		int bid = md.maxbid(typeid);
		String resultstr = "";
		String url = "http://wap.tales.example/admin/MutualServlet1_4";
		String param = "dotype=updateArt&categoryId=" + typeid + "&id="
				+ bid
				+ "&id="
				+ SharedTools.getInt(context, "manager", "magaId");
		resultstr = HttpUtil.request(context, url, param);
		if (resultstr == null || "".equals(resultstr))
			return result;
		JSONArray artArray = new JSONArray(resultstr);
		for (int i = 0; i < artArray.length(); i++) {
			JSONObject artObject = artArray.getJSONObject(i);
			Article article = new Article();
			article.setBid(artObject.getInt("bid"));
			article.setTitle(artObject.getString("title"));
			article.setSmemo(artObject.getString("smemo"));
			article.setAuthor(artObject.getString("author"));
			article.setBtype(artObject.getString("btype"));
			article.setPic(artObject.getString("pic"));
			article.setAdate(artObject.getString("adate"));
			article.setMagaId(artObject.getInt("magaId"));
			article.setViewcount(artObject.getInt("viewcount"));
			article.setGood(artObject.getInt("good"));
			article.setBad(artObject.getInt("bad"));
			article.setFee(artObject.getInt("fee"));
			article.setShareurl(artObject.getString("shareurl"));
			md.saveArtice(article);
		}
		return 0;

	}
	
	/**
	 * 下载推荐的杂志
	 * @param magaId
	 * @param artIds
	 * @return
	 * @throws Exception
	 */
	public int saveyDyMaga(int magaId,String artIds)
			throws Exception {
		MutualDao md = new MutualDao(context);
		int result = 0;
		String resultstr = "";
		String url = "http://wap.tales.example/admin/MutualServlet1_4";
		// The magazine id comes from the argument rather than from preferences. queryDyMaga passes
		// the stored magaId together with queryMagaArtId for it.
		String param = "dotype=dymaga&ids=" + artIds + "&magaId=" + magaId;
		resultstr = HttpUtil.request(context, url, param);
		if (resultstr == null || "".equals(resultstr))
			return result;
		JSONArray artArray = new JSONArray(resultstr);
		for (int i = 0; i < artArray.length(); i++) {
			JSONObject artObject = artArray.getJSONObject(i);
			Article article = new Article();
			article.setBid(artObject.getInt("bid"));
			article.setTitle(artObject.getString("title"));
			article.setSmemo(artObject.getString("smemo"));
			article.setAuthor(artObject.getString("author"));
			article.setBtype(artObject.getString("btype"));
			article.setPic(artObject.getString("pic"));
			article.setAdate(artObject.getString("adate"));
			article.setMagaId(artObject.getInt("magaId"));
			article.setViewcount(artObject.getInt("viewcount"));
			article.setGood(artObject.getInt("good"));
			article.setBad(artObject.getInt("bad"));
			article.setFee(artObject.getInt("fee"));
            // Only this loader reads magafront, so an element without that key throws here and
            // stops the loop.
            article.setMagafront(artObject.getInt("magafront"));
            article.setShareurl(artObject.getString("shareurl"));
            md.saveArtice(article);
		}
		return 1;
	}
	
	/**
	 * 下载每日推荐的书到数据库
	 * @return
	 * @throws Exception
	 */
	public int saveyDayTjArt() throws Exception
	{
		MutualDao md = new MutualDao(context);
		int result = 0;
		String resultstr = "";
		String url = "http://wap.tales.example/admin/MutualServlet1_4";
		String param = "dotype=daytj";
        resultstr = HttpUtil.request(context, url, param);
        // Collects every parsed article so the whole set can be handed to handleDayTj once the
        // array is read.
        List<Article> alist = new ArrayList<Article>();//每日推荐的列表
        if(resultstr == null || "".equals(resultstr))
        	return result;
        
        Util.log("MutualBiz", "每日推荐下载数据大小="+resultstr.getBytes().length/1024);
        JSONArray tjArray = new JSONArray(resultstr);
        for(int i=0;i<tjArray.length();i++)
        {
        	JSONObject tjObject = tjArray.getJSONObject(i);
        	Article article = new Article();
        	article.setBid(tjObject.getInt("bid"));
        	article.setTitle(tjObject.getString("title"));
        	article.setSmemo(tjObject.getString("smemo"));
        	article.setAuthor(tjObject.getString("author"));
        	article.setBtype(tjObject.getString("btype"));
        	article.setPic(tjObject.getString("pic"));
        	article.setAdate(tjObject.getString("adate"));
    		article.setMagaId(tjObject.getInt("magaId"));
    		article.setViewcount(tjObject.getInt("viewcount"));
    		article.setGood(tjObject.getInt("good"));
    		article.setBad(tjObject.getInt("bad"));
    		article.setFee(tjObject.getInt("fee"));
    		article.setShareurl(tjObject.getString("shareurl"));
    		alist.add(article);
    		// Each article is written to the day-recommendation table right away. Writing to the
    		// main article table waits until handleDayTj returns its list after the loop.
    		md.saveDayTJArtice(article);//将推荐的书缓存到数据库中
        }
        List<Article> lastlist = md.handleDayTj(alist);
        for(int i=0;i<lastlist.size();i++)
        {
        	md.saveArtice(lastlist.get(i));
        }
        return 1;
	}
	
	/**
	 * 得到每日推荐的书
	 * @param pageNum	页码
	 * @return
	 * @throws Exception
	 */
	public List<Article> queryDayTJArt(int pageNum) throws Exception
	{
		List<Article> alist = new ArrayList<Article>();//每日推荐的列表
		MutualDao md = new MutualDao(context);
		// dayTj holds the yyyyMMdd string of the last successful download. Any difference from
		// today's string, including a never-saved value, triggers a clear and refetch; an equal
		// value reads the cache only.
		String daytjstr = SharedTools.getString(context, "manager", "dayTj");
        String currentDate = Util.getDate("yyyyMMdd");
        if(!currentDate.equals(daytjstr))//判断是否是该日期的书
        {
        	// The table is cleared before the download. An empty or failed download therefore
        	// leaves it empty, and because the date is not saved, the next call tries again. An
        	// exception from saveyDayTjArt propagates after the clear.
        	md.deleteDayTJ();       		//删除数据库缓存的书
        	if(saveyDayTjArt() == 1)       			//下载每日推荐，取到了才记下当天
            SharedTools.save(context, "manager", "dayTj", currentDate);
        }
        
        // After an exception the method never gets here. Otherwise it reads the requested page
        // from whatever the cache now holds.
        return md.queryDayTJArticle(pageNum);
	}
	/**
	 * Reads the cached day list with no date check and no download. getPreAndNextId uses it to
	 * find neighbouring stories.
	 */
	public List<Article> queryDayTJArt() throws Exception
	{
		MutualDao md = new MutualDao(context);
		return md.queryDayTJArticle();
	}
	/**
	 * 得到最新的杂志id
	 * @return
	 * @throws Exception
	 */
	public int saveyMagaID() throws Exception {
		
		// Stays 0 on an empty reply, and 0 is what callers treat as "no magazine".
		int result = 0;
		String resultstr = "";
		String url = "http://wap.tales.example/admin/MutualServlet1_4";
		String param = "dotype=queryAYId";
		resultstr = HttpUtil.request(context, url, param);
		if (resultstr == null || "".equals(resultstr))
			return result;
		JSONArray artArray = new JSONArray(resultstr);
		// With several elements, each one overwrites the preferences and result, so the last
		// element's magazine id, name and picversion are kept.
		for (int i = 0; i < artArray.length(); i++) {
			JSONObject artObject = artArray.getJSONObject(i);
			result = artObject.getInt("magaId");
			SharedTools.save(context, "manager", "maganame", artObject.getString("maganame"));
			SharedTools.save(context, "manager", "magaId", result);
			SharedTools.save(context, "manager", "picversion", artObject.getInt("picversion"));
		}
		return result;
	}
	/**
	 * 判断杂志更新版本
	 * @throws Exception
	 */
	public void updateMaga() throws Exception
	{
		    // A return of 0 means the reply was empty, and preferences are left untouched.
		    int zxmagaId = saveyMagaID();
			if (zxmagaId != 0 && zxmagaId != SharedTools.getInt(context, "manager", "magaId")) {
	        	SharedTools.save(context, "manager", "magaId", zxmagaId);
	        }
		
	}
	
	/**
	 * 将字符串存储在sdcard中
	 * @param doc
	 * @return
	 */
	public String saveStringInSdcard(String doc) throws Exception
	{
		String fileName = "";
		// A null or empty doc skips writing and returns the empty string. Callers compare against
		// "" to decide whether to update the database.
		if(!"".equals(doc) && doc != null)
        {
        	Date date = new Date();
        	// The name is the MD5, via Util.getMD5Str, of the millisecond time joined to a random
        	// number. For example, time 5000 and random 42 hash the string 500042.
        	String iden = date.getTime()+""+Util.randomData(1, 100);
        	iden = Util.getMD5Str(iden, 0, 32, false, "U");
        	File file = FileUtil.getInstance().write2SDFromString(FileUtil.getInstance().getPathCache() + iden, doc);
        	// Only a non-null File from write2SDFromString counts as written. Otherwise the empty
        	// name is returned even if a path was built.
        	if(file != null)
        	{
        		fileName = FileUtil.getInstance().getPathCache() + iden; 
        	}
        }
		return fileName;
	}
	
	/**
	 * 根据id获取文章详细信息
	 * @param artId
	 * @return
	 * @throws Exception
	 */
	public Article getArticeByID(int artId,String userID,String userKey)throws Exception{
		Article result = null;
		String resultStr = "";
		String url = "http://wap.tales.example/admin/MutualServlet1_4";
		// userID and userKey are sent as given. The log line below leaves userKey out of the
		// printed URL.
		String param = "dotype=queryArtById&bid="+artId+"&userID="+userID+"&userKey="+userKey;
		resultStr = HttpUtil.request(context, url, param);
		Util.log("获取文章内容："+url+"?dotype=queryArtById&bid="+artId+"&userID="+userID);
		Util.log("json = "+resultStr);
		if (resultStr == null || "".equals(resultStr))
			return result;
		JSONArray artArray = new JSONArray(resultStr);
		// An empty array returns null. With several elements, only the last element's content
		// survives.
		for(int i = 0;i<artArray.length();i++){
			JSONObject artObject = artArray.getJSONObject(i);
			result = new Article();
			// The bid is taken from the argument because the reply supplies only content.
			result.setBid(artId);
			result.setContent(artObject.getString("content"));
		}
		return result;
	}
	/**
	 * 根据id得到文章详细信息
	 */
	public Article queryartById(int artId,String userID,String userKey){
		// Returns the cached Article with bmemo and content filled in memory, fetching each from
		// the server when its cached value is empty or null. A story that is not cached returns
		// null without any request. Any exception is printed and also yields null.
		MutualDao md = new MutualDao(context);
		try{
			Article art = md.getArticeById(artId);
            if(art != null)
            {   
            	//bmemo内容为空则从服务侧请求数据
            	if("".equals(art.getBmemo()) || art.getBmemo() == null){
            		String resultStr = "";
            		String url = "http://wap.tales.example/admin/MutualServlet1_4";
            		String param = "dotype=getbmemo&bid="+artId;
            		resultStr = HttpUtil.request(context, url, param);
            	
            		if(resultStr != null && !"".equals(resultStr)){
            			JSONArray artArray = new JSONArray(resultStr);
            			for(int i = 0;i<artArray.length();i++){
            				JSONObject artObject = artArray.getJSONObject(i);
            				String doc = artObject.getString("bmemo");
            				// The in-memory article keeps the memo text. updateArticeBmemo is
            				// given the cache file path instead, and only when a file was actually
            				// written.
            				art.setBmemo(doc);
            				String iden = saveStringInSdcard(doc);
            				if(!"".equals(iden))
            				{
            					md.updateArticeBmemo(iden,artId);
            				}
            			}
            		}
            	}
            	//content本地为空则从网络请求
            	if("".equals(art.getContent()) || art.getContent() == null)
            	{
            		// The server content replaces the local one only when getArticeByID returned
            		// an article. Otherwise the content stays empty, and saveStringInSdcard writes
            		// nothing and returns "".
            		Article article = getArticeByID(artId,userID,userKey);
            		if(article != null)
            			art.setContent(article.getContent());
            		String FileName = saveStringInSdcard(art.getContent());
            		if(!"".equals(FileName))
            		{
            			 md.updateArtice(FileName, art.getBid());
            		}
            		
            		// This branch updates the vote only locally, with an empty ticket. The else
            		// branch calls updateVote, which also sends the vote to the server.
            		md.updateVote("",artId);
            	}else
            	{
            		updateVote("",artId);
            	}
            }
            return art;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据分类查询数据
	 * @param typeid
	 * @return
	 */
	public List<Article> queryArticle(int typeid)
	{
		MutualDao md = new MutualDao(context);
		return md.queryArticle(typeid);
	}
	
	/**
	 * Passes bid and color unchanged to MutualDao.update.
	 */
	public void updatecolor(int bid,String color){
		MutualDao md = new MutualDao(context);
		md.update(bid, color);
	}
	/**
	 * 根据分类查询数据并且分页
	 * @param typeid
	 * @param pageNum	页码
	 * @param pageSize	页的行数
	 * @return
	 */
	public List<Article> queryArticlePg(int typeid,int pageNum,int pageSize) throws Exception
	{
		MutualDao md = new MutualDao(context);
		List<Article> articleList = md.queryArticlePage(typeid,pageNum,pageSize);
		// A refetch happens when the page is empty or does not hold exactly 6 rows, whatever
		// pageSize is. After the download, the same page is queried once more and returned as it
		// is, even if still short.
		if(articleList.size() <= 0 || articleList.size() != 6)
		{
			saveyArticeByCate(typeid,queryMinArtId(typeid));
			articleList = md.queryArticlePage(typeid,pageNum,pageSize);
		}
		return articleList;
	}
	
	public List<Article> queryDyMaga(int pageNum, int pageSize) throws Exception{
		MutualDao md = new MutualDao(context);
		// The magazine id comes from preferences, so it reflects the last saveyMagaID or
		// updateMaga call.
		int maid = SharedTools.getInt(context, "manager", "magaId");
		List<Article> artlist = md.queryDyMaga(maid,pageNum,pageSize);
		// Unlike queryArticlePg, only an empty page triggers a download here.
		if(artlist.size()<=0){
			saveyDyMaga(maid,queryMagaArtId(maid));
			artlist = md.queryDyMaga(maid,pageNum,pageSize);
		}
		return artlist;
	}
	
	/**
	 * Reads all cached stories for the stored magazine id, without paging or any download.
	 */
	public List<Article> queryDyMaga(){
		MutualDao md = new MutualDao(context);
		int maid = SharedTools.getInt(context, "manager", "magaId");
		return md.queryDyMaga(maid);
	}
	
	/**
	 * 根据分类查询总数
	 * 
	 * @param typeid
	 * @return
	 */
	public int countCate(int typeid) {
		MutualDao md = new MutualDao(context);
		return md.countCate(typeid);
	}
	
	/**
	 * Delegates to MutualDao.delete, which decides which rows are removed.
	 */
	public void clearCache(){
		MutualDao md = new MutualDao(context);
		md.delete();
	}
	public void cacheArtice(){
		MutualDao md = new MutualDao(context);
		md.cacheArtice();
	}

	public String queryMinArtId(int typeid)
	{
		MutualDao md = new MutualDao(context);
		return md.queryMinArtId(typeid);
	}
	
	public String queryMagaArtId(int magaid)
	{
		MutualDao md = new MutualDao(context);
		return md.queryMagaArtId(magaid);
	}
	
	
	/**
	 * 更新投票的数据
	 * @param ticket	投票的方式
	 * @param bid		书的id
	 */
	public void updateVote(String ticket,int bid)
	{
		// The local vote is written before the request. A network failure is only printed, so the
		// local change stays either way.
		MutualDao md = new MutualDao(context);
		md.updateVote(ticket,bid);
	
		try {
			//上传到服务器端
			String url = "http://wap.tales.example/admin/MutualServlet1_4";
			String param = "dotype=vote&ticket="+ticket+"&bid="+bid;
			HttpUtil.request(context, url, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public int buybook(int bid,String userId,String userKey){
		String url = "http://wap.tales.example/admin/MutualServlet1_4";
		// Stays -1 for an empty reply, a payreturn outside "0" to "3", or any exception. The
		// values "0" to "3" map to the same integers, and only the first array element is read.
		int ireturn = -1;
		try{
			String param = "dotype=buy&userID="+userId+"&bid="+bid+"&userKey="+userKey;
			String buyStr = HttpUtil.request(context, url, param);
			if (!"".equals(buyStr) && buyStr != null) {
				JSONArray arrayBook = new JSONArray(buyStr);
				JSONObject jsonobject = arrayBook.getJSONObject(0);
				String payreturn = jsonobject.getString("payreturn");
				if("0".equals(payreturn)){
					ireturn = 0;
				}else if("1".equals(payreturn)){
					ireturn = 1;
				}else if("2".equals(payreturn)){
					ireturn = 2;
				}else if("3".equals(payreturn)){
					ireturn = 3;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ireturn;
	}
	
	/**
	 * Uses the same payreturn mapping as buybook, but sends dotype jhbuy with no user id.
	 */
	public int buybook_jh(int bid,String userKey){
		String url = "http://wap.tales.example/admin/MutualServlet1_4";
		int ireturn = -1;
		try{
			String param = "dotype=jhbuy&bid="+bid+"&userKey="+userKey;
			String buyStr = HttpUtil.request(context, url, param);
			if (!"".equals(buyStr) && buyStr != null) {
				JSONArray arrayBook = new JSONArray(buyStr);
				JSONObject jsonobject = arrayBook.getJSONObject(0);
				String payreturn = jsonobject.getString("payreturn");
				if("0".equals(payreturn)){
					ireturn = 0;
				}else if("1".equals(payreturn)){
					ireturn = 1;
				}else if("2".equals(payreturn)){
					ireturn = 2;
				}else if("3".equals(payreturn)){
					ireturn = 3;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ireturn;
	}
	
	/**
	 * 收藏
	 * @param artId
	 */
	public int saveCollection(String userId,String userKey,int artId){
		// Returns 0 when saved, -1 when already collected, and -99 when both keys are empty.
		// userId wins when both are set, and a null userId counts as present and takes the first
		// branch.
		MutualDao md = new MutualDao(context);
		int ireturn = 0;
		if(!"".equals(userId)){
			if(!md.isInCollection(userId,artId)){
				md.saveCollection(userId,artId);
				try{
				String url = "http://wap.tales.example/admin/MutualServlet1_4";
				// The server request uses the userID stored under the user preferences, not the
				// userId argument. Its failure is only printed after the local row is saved.
				String param = "dotype=collection&userID="+SharedTools.getString(context, "user", "userID")+"&bid="+artId;
				HttpUtil.request(context, url, param);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}else{
				ireturn = -1;
			}
		}else if(!"".equals(userKey)){
			// The userKey branch stays local and sends nothing to the server.
			if(!md.isInCollectionJH(userKey,artId)){
				md.saveCollectionJH(userKey,artId);
			}else{
				ireturn = -1;
			}
		}else
		{
			ireturn = -99;
		}
		return ireturn;
	}
	
	public void updateCollectionFromServ(String userID){
		try{
			MutualDao md = new MutualDao(context);
			String url = "http://wap.tales.example/admin/MutualServlet1_4";
			String param = "dotype=getshoucang&userID="+userID;
		    String resultStr = HttpUtil.request(context, url, param);
		    // Local rows are replaced only after the reply parses as a JSON array. An empty reply
		    // or a parse error leaves them untouched, while an exception during inserts leaves a
		    // partial set.
		    if(!"".equals(resultStr) && resultStr != null){
		    	JSONArray artArray = new JSONArray(resultStr);
		    	md.delCollection(userID);
		    	for(int i=0;i<artArray.length();i++){
		    		JSONObject artObject = artArray.getJSONObject(i);
		    		md.saveCollection(userID,artObject.getInt("storyID"));
		    	}
		    }
			
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
	}
	
	
	
	/**
	 * 查找收藏数据
	 */
	public List<Article> queryCollection(String userId,String userKey){
		MutualDao md = new MutualDao(context);
		List<Article> retList = new ArrayList<Article>();
		
		// Both DAO lists are queried even when one key is empty. The result lists userId items
		// first, then userKey items, without removing duplicates.
		List<Article> retCList = md.queryCollection(userId);
		List<Article> retJList = md.queryCollectionJh(userKey);
		if(retCList.size()>0){
			for(int i=0;i<retCList.size();i++){
				Article article = retCList.get(i);
				retList.add(article);
			}
		}
		
		if(retJList.size()>0){
			for(int i=0;i<retJList.size();i++){
				Article article = retJList.get(i);
				retList.add(article);
			}
		}
		return retList;
	}
	
	/**
	 * 删除收藏
	 * @param artId
	 * @throws Exception 
	 */
	public void delCollection(String userId,String userKey,int artId) throws Exception{
		// Both local tables are cleared before the request. The request uses the stored user ID,
		// and its exception propagates after the local delete has already happened.
		MutualDao md = new MutualDao(context);
		md.delCollection(userId,artId);
		md.delCollectionJh(userKey,artId);
		
		String url = "http://wap.tales.example/admin/MutualServlet1_4";
		String param = "dotype=collection_del&userID="+SharedTools.getString(context, "user", "userID")+"&bid="+artId;
		HttpUtil.request(context, url, param);
	}
	
	public Drawable getMonthPic() throws IOException
	{
		int magaid = SharedTools.getInt(context, "manager", "magaId");
        int picversion = SharedTools.getInt(context, "manager", "picversion");
        // The cached file name joins the magazine id and picture version; for example, magaId 12
        // and picversion 3 give cover12_3.png. A new picversion forces a download, while the URL
        // depends on the id alone.
        String maganame = magaid+"_"+picversion;
        String urlPath = "http://wap.tales.example/client/month/cover"+magaid+".png";
        String picname = "cover"+maganame+".png";
        Drawable monthDw = null;
        if(FileUtil.getInstance().isFileExist(FileUtil.getInstance().getPathImage()+picname))
        {
        	monthDw = ImageUtil.getInstance().readImage(FileUtil.getInstance().getPathImage()+picname);
        }else
        {
        	monthDw = ImageUtil.getInstance().loadImageFromUrl(urlPath);
        	// If saving fails, the bundled monthmaga drawable is returned instead of the
        	// downloaded image. On success, the image is read back from the saved file.
        	boolean flag = ImageUtil.getInstance().saveImage(monthDw,FileUtil.getInstance().getPathImage()+picname);
        	if(!flag)
        	{
        		monthDw = context.getResources().getDrawable(R.drawable.monthmaga);
        	}else
        	{
        		monthDw = ImageUtil.getInstance().readImage(FileUtil.getInstance().getPathImage()+picname);
        	}
        }
		
		return monthDw;
	}
	
	public String typeCate(int typeid){
		String result = "";
		switch(typeid){
		// Categories 1 to 8 map to a 20-character string with a single 1 at position typeid; for
		// example, 3 gives 00100000000000000000. Any other id gives the empty string.
		case 1:result = "10000000000000000000";break;
		case 2:result = "01000000000000000000";break;
		case 3:result = "00100000000000000000";break;
		case 4:result = "00010000000000000000";break;
		case 5:result = "00001000000000000000";break;
		case 6:result = "00000100000000000000";break;
		case 7:result = "00000010000000000000";break;
		case 8:result = "00000001000000000000";break;
		}
		return result;
	}
	
	public String typeName(int typeid){
		String result = "";
		// Returns the label for categories 1 to 8 and the empty string for any other id.
		switch(typeid){
		case 1:result = "幽默";break;
		case 2:result = "传说";break;
		case 3:result = "都市";break;
		case 4:result = "情感";break;
		case 5:result = "阿P";break;
		case 6:result = "段子";break;
		case 7:result = "典藏";break;
		case 8:result = "夜谈";break;
		}
		return result;
	}
	
	public boolean isBuy(String userID,String userKey,int artID)throws Exception{
		MutualDao md = new MutualDao(context);
		// Defaults to true, so a story that is not cached, an empty reply, or an isBuy value other
		// than "true" or "false" all count as bought.
		boolean result = true;
		Article art = md.getArticeById(artID);
		if(art == null)
			return result;
		String isBuyStr = "";
		String resultStr = "";
		String url = "http://wap.tales.example/admin/MutualServlet1_4";
		String param = "dotype=storyIsBuy&userID="+userID+"&userKey="+userKey+"&bid="+artID;
		resultStr = HttpUtil.request(context, url, param);
		if (resultStr == null || "".equals(resultStr))
			return result;
		JSONArray artArray = new JSONArray(resultStr);
		// Only the first element is read. An empty array throws here, and the exception reaches
		// the caller.
		JSONObject artObject = artArray.getJSONObject(0);
		isBuyStr = artObject.getString("isBuy");
		if("true".equals(isBuyStr))
		{
			result = true;
		}else if("false".equals(isBuyStr))
		{
			result = false;
		}
		return result;
		
	}
	
	public Article getStoryContentFromServ(int artId) throws Exception{
		Article article = null;
		String url = "http://wap.tales.example/admin/MutualServlet1_4";
		String param = "dotype=GETSTORYCONTENT&bid="+artId;
		String resultStr = HttpUtil.request(context, url, param);
		// An empty reply or empty array returns null, and with several elements the last one wins.
		// No user credentials are sent, unlike getArticeByID.
		if(!"".equals(resultStr) && resultStr != null){
			JSONArray jsonArray = new JSONArray(resultStr);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				article = new Article();
				article.setBid(artId);
				article.setBmemo(jsonObject.getString("bmemo"));
				article.setContent(jsonObject.getString("content"));
			}
		}
		return article;
	}
	
	/**
	 * 得到书的bmemo或者content
	 * @param artId
	 * @return
	 * @throws Exception
	 */
	public Article getStroyContent(int artId)throws Exception{
		MutualDao md = new MutualDao(context);
		Article article = md.getArticeById(artId);
		
		// Fetches when the story is not cached or when either bmemo or content is empty or null.
		// Both files are then rewritten even if one field was already present.
		if(article == null || "".equals(article.getBmemo()) || article.getBmemo() == null || "".equals(article.getContent()) || article.getContent() == null){
			article = getStoryContentFromServ(artId);
			if(article != null){
				String path = saveStringInSdcard(article.getBmemo());
				// The path is stored even when saveStringInSdcard returned "" for an empty field,
				// which writes an empty path to the row.
				md.updateArticeBmemo(path, artId);
				path = saveStringInSdcard(article.getContent());
				md.updateArtice(path, artId);
				// The returned article is the row re-read from MutualDao, not the parsed reply. If
				// the story has no local row, this re-read can return null.
				article = md.getArticeById(artId);
			}
		}
		
		return article;
	}
	
	/**
	 * 
	 * @param artId
	 * @param type 1表示：分类；2表示推荐；3表示收藏；4表示每日推荐
	 * @return
	 */
	public int[] getPreAndNextId(int artId,String type,int categoryId,String userID,String userKey){
		// ids[0] is the previous bid and ids[1] the next. Each stays 0 when there is no neighbour,
		// when artId is absent, or when type is not "1" to "4", since that leaves the list empty.
		int[] ids = new int[2];
		List<Article> artList = new ArrayList<Article>();
		if("1".equals(type)){
			artList = queryArticle(categoryId);
		}else if("2".equals(type)){
			artList = queryDyMaga();
		}else if("3".equals(type)){
			artList = queryCollection(userID,userKey);
		}else if("4".equals(type)){
			try {
				artList = queryDayTJArt();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		if(artList.size()>0){
			// The loop does not stop at the first match, so with duplicate bids a later match
			// overwrites the neighbours it has.
			for (int i = 0; i < artList.size(); i++) {
				Article article = artList.get(i);
				if( article.getBid() == artId){
					if( i > 0){
						ids[0] = artList.get(i-1).getBid();
					}
					if( i < artList.size()-1){
						ids[1] = artList.get(i+1).getBid();
					}
				}
			}
		}
		
		return ids;
	}
	
}
