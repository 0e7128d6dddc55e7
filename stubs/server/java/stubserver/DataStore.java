/*
 * Part of the stand-in for the service's backend (see StubServer): the data it holds.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * The data of the stand-in server: read from data.json at start, changed in memory only.
 * Articles keep a day offset ("day", 0 = today) and a time of day, so their publish times always
 * lie in the last days. Every answer is computed here.
 */
class DataStore {

	static final int PAGE_SIZE = 10;
	/** What separates the words of a keyword field or an alert rule. */
	private static final String WORD_SEPARATORS = "[\\s,，;；|、]+";

	private final List<JSONObject> codes;
	private final List<JSONObject> users;
	private final List<JSONObject> subjects;
	private final List<JSONObject> keywords;
	private final List<JSONObject> articles;
	private final List<JSONObject> favorites;
	private final List<JSONObject> settings;

	DataStore(String json) {
		JSONObject data = JSON.parseObject(json, Feature.OrderedField);
		codes = table(data, "codes");
		users = table(data, "users");
		subjects = table(data, "subjects");
		keywords = table(data, "keywords");
		articles = table(data, "articles");
		favorites = table(data, "favorites");
		settings = table(data, "settings");
	}

	private static List<JSONObject> table(JSONObject data, String name) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray array = data.getJSONArray(name);
		for (int i = 0; array != null && i < array.size(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	// ---- service codes and users

	boolean hasCode(String code) {
		return find(codes, "code", code) != null;
	}

	JSONObject findUser(String username, String password) {
		for (JSONObject user : users) {
			if (user.getString("username").equals(username) && user.getString("password").equals(password)) {
				return user;
			}
		}
		return null;
	}

	JSONObject loginData(JSONObject user) {
		JSONObject data = new JSONObject(true);
		for (String key : new String[] { "id", "role", "startDate", "endDate", "desc", "status", "name" }) {
			data.put(key, nz(user.getString(key)));
		}
		return data;
	}

	// ---- subjects (type "0" categories, "1" topics) and their keywords

	List<JSONObject> subjectList(String type) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject subject : subjectsOfType(type)) {
			list.add(subjectItem(subject));
		}
		return list;
	}

	List<JSONObject> catTotal(String type) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject subject : subjectsOfType(type)) {
			JSONObject item = subjectItem(subject);
			JSONArray keywordList = new JSONArray();
			for (JSONObject keyword : keywords) {
				if (subject.getString("id").equals(keyword.getString("subjectId"))) {
					keywordList.add(copy(keyword));
				}
			}
			item.put("keywordList", keywordList);
			list.add(item);
		}
		return list;
	}

	private List<JSONObject> subjectsOfType(String type) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject subject : subjects) {
			if (subject.getString("type").equals(nz(type))) {
				list.add(subject);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return toInt(a.getString("sort"), 0) - toInt(b.getString("sort"), 0);
			}
		});
		return list;
	}

	private static JSONObject subjectItem(JSONObject subject) {
		JSONObject item = new JSONObject(true);
		for (String key : new String[] { "id", "name", "type", "scope", "sort" }) {
			item.put(key, nz(subject.getString(key)));
		}
		return item;
	}

	/** Creates (empty id) or changes a subject; answers an error text or null. */
	String saveSubject(String id, String name, String scope, String sort, String type) {
		JSONObject subject = findOrCreate(subjects, id);
		if (subject == null) {
			return "分类不存在";
		}
		subject.put("name", nz(name));
		subject.put("type", nz(type));
		subject.put("scope", nz(scope));
		subject.put("sort", nz(sort));
		return null;
	}

	/**
	 * Creates (empty or missing id) or changes a keyword; answers an error text or null. A change
	 * with an empty subjectId keeps the keyword's subject; a new keyword needs one.
	 */
	String saveKeyword(String id, String name, String subjectId, String areaContent, String mainContent,
			String eventContent, String extendContent) {
		if (!isEmpty(subjectId) && find(subjects, "id", subjectId) == null) {
			return "分类不存在";
		}
		if (isEmpty(id) && isEmpty(subjectId)) {
			return "请选择分类";
		}
		JSONObject keyword = findOrCreate(keywords, id);
		if (keyword == null) {
			return "关键词不存在";
		}
		keyword.put("name", nz(name));
		if (!isEmpty(subjectId)) {
			keyword.put("subjectId", subjectId);
		}
		keyword.put("areaContent", nz(areaContent));
		keyword.put("mainContent", nz(mainContent));
		keyword.put("eventContent", nz(eventContent));
		keyword.put("extendContent", nz(extendContent));
		return null;
	}

	/**
	 * An article matches a keyword when one of the keyword's name, main or extend words appears in
	 * its title, summary or content, and, where area or event words are given, one of each too.
	 */
	private static boolean matches(JSONObject keyword, JSONObject article) {
		String text = text(article);
		List<String> main = words(keyword.getString("name") + " " + keyword.getString("mainContent") + " "
				+ keyword.getString("extendContent"));
		List<String> area = words(keyword.getString("areaContent"));
		List<String> event = words(keyword.getString("eventContent"));
		return anyIn(main, text) && (area.isEmpty() || anyIn(area, text))
				&& (event.isEmpty() || anyIn(event, text));
	}

	private boolean matchesType(String type, JSONObject article) {
		for (JSONObject keyword : keywords) {
			JSONObject subject = find(subjects, "id", keyword.getString("subjectId"));
			if (subject != null && subject.getString("type").equals(type) && matches(keyword, article)) {
				return true;
			}
		}
		return false;
	}

	// ---- articles

	/**
	 * One page of articles, newest first. An empty keywordId with a type takes the articles of all
	 * keywords of that type; sentiment "1" positive, "0" neutral, "-1" negative; dur "N" or "Nd" is
	 * the last N days, "" all.
	 */
	List<JSONObject> infoList(String base, String keywordId, String type, String channel, String sentiment,
			String text, String dur, String page) {
		int days = days(dur, -1);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject article : byKeyword(keywordId)) {
			if (isEmpty(keywordId) && !isEmpty(type) && !matchesType(type, article)) {
				continue;
			}
			if (!isEmpty(channel) && !channel.equals(article.getString("channel"))) {
				continue;
			}
			if (!isEmpty(sentiment) && !sentiment.equals(band(article))) {
				continue;
			}
			if (!isEmpty(text) && !text(article).contains(text)) {
				continue;
			}
			if (days >= 0 && article.getIntValue("day") >= days) {
				continue;
			}
			found.add(article);
		}
		return items(base, page(found, page));
	}

	JSONObject infoContent(String base, String id) {
		JSONObject article = find(articles, "id", id);
		if (article == null) {
			return null;
		}
		JSONObject item = item(base, article);
		JSONObject infoContent = new JSONObject(true);
		infoContent.put("content", article.getString("content").replace("{base}", base));
		item.put("infoContent", infoContent);
		return item;
	}

	/** Deletes the articles (and their favourite links); answers how many were there. */
	int deleteInfo(List<String> ids) {
		int count = 0;
		for (String id : ids) {
			JSONObject article = find(articles, "id", id);
			if (article != null) {
				articles.remove(article);
				removeFavorite(id);
				count++;
			}
		}
		return count;
	}

	/** The articles of a keyword (all when keywordId is empty), newest first. */
	private List<JSONObject> byKeyword(String keywordId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject keyword = isEmpty(keywordId) ? null : find(keywords, "id", keywordId);
		if (!isEmpty(keywordId) && keyword == null) {
			return list;
		}
		for (JSONObject article : articles) {
			if (keyword == null || matches(keyword, article)) {
				list.add(article);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return publishTime(b).compareTo(publishTime(a));
			}
		});
		return list;
	}

	private List<JSONObject> items(String base, List<JSONObject> list) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject article : list) {
			items.add(item(base, article));
		}
		return items;
	}

	/** An article as the lists and the detail show it; clientFavorite only when it is in a folder. */
	private JSONObject item(String base, JSONObject article) {
		JSONObject item = new JSONObject(true);
		String time = publishTime(article);
		for (String key : new String[] { "id", "title", "summary", "site", "url" }) {
			item.put(key, nz(article.getString(key)));
		}
		item.put("channel", article.getIntValue("channel"));
		item.put("sentiment", article.getIntValue("sentiment"));
		item.put("publishTime", time);
		item.put("date", time);
		if (!isEmpty(article.getString("pic"))) {
			item.put("pic", base + article.getString("pic"));
		}
		if (!isEmpty(article.getString("authorPic"))) {
			item.put("authorPic", base + article.getString("authorPic"));
		}
		if (isFavorite(article.getString("id"))) {
			item.put("clientFavorite", true);
		}
		return item;
	}

	// ---- favourite folders

	List<JSONObject> favoriteFolders() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject folder : favorites) {
			JSONObject item = new JSONObject(true);
			item.put("id", folder.getString("id"));
			item.put("name", folder.getString("name"));
			list.add(item);
		}
		return list;
	}

	/** One page of a folder's articles, last added first; null for an unknown folder. */
	List<JSONObject> favoriteInfos(String base, String favoriteId, String page) {
		JSONObject folder = find(favorites, "id", favoriteId);
		if (folder == null) {
			return null;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object id : folder.getJSONArray("infoIds")) {
			JSONObject article = find(articles, "id", id.toString());
			if (article != null) {
				list.add(article);
			}
		}
		return items(base, page(list, page));
	}

	/** Puts the article into the folder; answers an error text or null. */
	String addFavorite(String infoId, String favoriteId) {
		JSONObject folder = find(favorites, "id", favoriteId);
		if (folder == null) {
			return "收藏夹不存在";
		}
		if (find(articles, "id", infoId) == null) {
			return "信息不存在";
		}
		JSONArray ids = folder.getJSONArray("infoIds");
		if (!ids.contains(infoId)) {
			ids.add(0, infoId);
		}
		return null;
	}

	/** Takes the article out of every folder. */
	void removeFavorite(String infoId) {
		for (JSONObject folder : favorites) {
			folder.getJSONArray("infoIds").remove(infoId);
		}
	}

	private boolean isFavorite(String infoId) {
		for (JSONObject folder : favorites) {
			if (folder.getJSONArray("infoIds").contains(infoId)) {
				return true;
			}
		}
		return false;
	}

	// ---- alert rules

	List<JSONObject> settingList() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject setting : settings) {
			list.add(copy(setting));
		}
		return list;
	}

	/** Creates (empty id) or changes an alert rule; answers an error text or null. */
	String saveSetting(String id, String name, String word, String channels, String sentimentType) {
		JSONObject setting = findOrCreate(settings, id);
		if (setting == null) {
			return "预警设置不存在";
		}
		setting.put("name", nz(name));
		setting.put("word", nz(word));
		setting.put("channels", nz(channels));
		setting.put("sentimentType", nz(sentimentType));
		return null;
	}

	boolean deleteSetting(String id) {
		return settings.remove(find(settings, "id", id));
	}

	/**
	 * The articles hit by any alert rule, newest first: one of the rule's words in the text, the
	 * channel among its channels (none = all), and negative only when sentimentType is "-1"; one page of them.
	 */
	List<JSONObject> alertHits(String base, String page) {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject article : byKeyword("")) {
			for (JSONObject setting : settings) {
				List<String> channels = words(setting.getString("channels"));
				if (anyIn(words(setting.getString("word")), text(article))
						&& (channels.isEmpty() || channels.contains(article.getString("channel")))
						&& (!"-1".equals(setting.getString("sentimentType")) || "-1".equals(band(article)))) {
					hits.add(article);
					break;
				}
			}
		}
		return items(base, page(hits, page));
	}

	// ---- charts (the last dur days, one keyword or all)

	private List<JSONObject> recent(String keywordId, String dur) {
		int days = days(dur, 7);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject article : byKeyword(keywordId)) {
			if (article.getIntValue("day") < days) {
				list.add(article);
			}
		}
		return list;
	}

	/** One point a day, oldest first, dated yyyy-MM-dd. */
	List<JSONObject> trend(String keywordId, String dur) {
		List<JSONObject> recent = recent(keywordId, dur);
		List<JSONObject> points = new ArrayList<JSONObject>();
		for (int day = days(dur, 7) - 1; day >= 0; day--) {
			int negative = 0, positive = 0, neutral = 0;
			for (JSONObject article : recent) {
				if (article.getIntValue("day") == day) {
					String band = band(article);
					if (band.equals("-1")) {
						negative++;
					} else if (band.equals("1")) {
						positive++;
					} else {
						neutral++;
					}
				}
			}
			JSONObject point = new JSONObject(true);
			point.put("date", date(day));
			point.put("negativeCount", negative);
			point.put("positiveCount", positive);
			point.put("neutralCount", neutral);
			points.add(point);
		}
		return points;
	}

	List<JSONObject> channels(String keywordId, String dur) {
		List<JSONObject> recent = recent(keywordId, dur);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int channel = 1; channel <= 8; channel++) {
			int count = 0;
			for (JSONObject article : recent) {
				if (article.getIntValue("channel") == channel) {
					count++;
				}
			}
			if (count > 0) {
				JSONObject item = new JSONObject(true);
				item.put("channel", channel);
				item.put("totalCount", count);
				list.add(item);
			}
		}
		return list;
	}

	JSONObject motion(String keywordId, String dur) {
		int negative = 0, positive = 0, neutral = 0;
		List<JSONObject> recent = recent(keywordId, dur);
		for (JSONObject article : recent) {
			String band = band(article);
			if (band.equals("-1")) {
				negative++;
			} else if (band.equals("1")) {
				positive++;
			} else {
				neutral++;
			}
		}
		JSONObject data = new JSONObject(true);
		data.put("positiveCount", positive);
		data.put("negativeCount", negative);
		data.put("neutralCount", neutral);
		data.put("totalCount", recent.size());
		return data;
	}

	/** Articles per site, largest first, at most length sites. */
	List<JSONObject> topSites(String keywordId, String dur, String length) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject article : recent(keywordId, dur)) {
			JSONObject site = find(list, "site", article.getString("site"));
			if (site == null) {
				site = new JSONObject(true);
				site.put("site", article.getString("site"));
				site.put("total", 0);
				list.add(site);
			}
			site.put("total", site.getIntValue("total") + 1);
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.getIntValue("total") - a.getIntValue("total");
			}
		});
		int max = toInt(length, 10);
		return new ArrayList<JSONObject>(list.subList(0, Math.min(max, list.size())));
	}

	// ---- helpers

	/** "1" positive (above 50), "-1" negative (below -50), "0" neutral. */
	private static String band(JSONObject article) {
		int sentiment = article.getIntValue("sentiment");
		return sentiment < -50 ? "-1" : sentiment > 50 ? "1" : "0";
	}

	private static String publishTime(JSONObject article) {
		return date(article.getIntValue("day")) + " " + article.getString("time");
	}

	private static String date(int daysAgo) {
		return java.time.LocalDate.now().minusDays(daysAgo).toString();
	}

	private static String text(JSONObject article) {
		return article.getString("title") + "\n" + article.getString("summary") + "\n" + article.getString("content");
	}

	private static List<String> words(String value) {
		List<String> words = new ArrayList<String>();
		for (String word : nz(value).split(WORD_SEPARATORS)) {
			if (word.length() > 0) {
				words.add(word);
			}
		}
		return words;
	}

	private static boolean anyIn(List<String> words, String text) {
		for (String word : words) {
			if (text.contains(word)) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> page(List<JSONObject> list, String page) {
		int from = (Math.max(toInt(page, 1), 1) - 1) * PAGE_SIZE;
		if (from >= list.size()) {
			return new ArrayList<JSONObject>();
		}
		return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
	}

	/** "7" or "7d" as 7; def when empty or unreadable. */
	private static int days(String dur, int def) {
		String value = nz(dur).trim();
		if (value.endsWith("d")) {
			value = value.substring(0, value.length() - 1);
		}
		return toInt(value, def);
	}

	/** The row with the id; a new row with a new id, added to the rows, when the id is empty; null for an unknown id. */
	private static JSONObject findOrCreate(List<JSONObject> rows, String id) {
		if (!isEmpty(id)) {
			return find(rows, "id", id);
		}
		JSONObject row = new JSONObject(true);
		row.put("id", newId());
		rows.add(row);
		return row;
	}

	private static JSONObject find(List<JSONObject> rows, String key, String value) {
		for (Iterator<JSONObject> it = rows.iterator(); value != null && it.hasNext();) {
			JSONObject row = it.next();
			if (value.equals(row.getString(key))) {
				return row;
			}
		}
		return null;
	}

	private static JSONObject copy(JSONObject row) {
		JSONObject copy = new JSONObject(true);
		copy.putAll(row);
		return copy;
	}

	private static int toInt(String value, int def) {
		try {
			return Integer.parseInt(nz(value).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	private static String nz(String value) {
		return value == null ? "" : value;
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
