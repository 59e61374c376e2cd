/*
 * Reads province, city and area entries from the city.xml asset. read walks the whole document
 * with a pull parser, keeps a stack of the code attributes of enclosing elements, and returns
 * code-name pairs for one tag; the three public methods copy those pairs into Countries, City and
 * Area objects. Each call opens and parses the asset again, and nothing is cached.
 */
package app.zb.cn.zb.utils;

import android.util.Xml;

import app.zb.cn.zb.ZbApplication;
import app.zb.cn.zb.model.Area;
import app.zb.cn.zb.model.City;
import app.zb.cn.zb.model.Countries;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区数据：assets/city.xml，province > city > area，各带 code 与 name
 */
public class CityXmlUtil {
	private static final String CITY_XML = "city.xml";

	public static List<Countries> readProvinceXml() {
		List<Countries> list = new ArrayList<Countries>();
		for (String[] item : read("province", null)) {
			Countries province = new Countries();
			// The code attribute fills both provinceId and provinceCode.
			province.provinceId = item[0];
			province.provinceCode = item[0];
			province.provinceName = item[1];
			list.add(province);
		}
		return list;
	}

	public static List<City> readCityXml(String provinceCode) {
		List<City> list = new ArrayList<City>();
		// A null provinceCode turns off the parent check in read, so every city in the file is
		// returned; readAreaXml behaves the same for a null cityCode.
		for (String[] item : read("city", provinceCode)) {
			City city = new City();
			city.cityId = item[0];
			city.cityCode = item[0];
			city.cityName = item[1];
			city.provinceCode = provinceCode;
			list.add(city);
		}
		return list;
	}

	public static List<Area> readAreaXml(String cityCode) {
		List<Area> list = new ArrayList<Area>();
		for (String[] item : read("area", cityCode)) {
			Area area = new Area();
			area.areaCode = item[0];
			area.areaName = item[1];
			area.cityCode = cityCode;
			list.add(area);
		}
		return list;
	}

	/**
	 * code 与 name：名为 tag 的元素，其上一级元素的 code 为 parentCode（省份不看上一级）
	 */
	private static List<String[]> read(String tag, String parentCode) {
		List<String[]> list = new ArrayList<String[]>();
		List<String> parents = new ArrayList<String>();
		try {
			InputStream in = ZbApplication.getInstance().getAssets().open(CITY_XML);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG) {
						// This is null when the element has no code attribute, but it is still
						// pushed so that every end tag has an entry to pop.
						String code = parser.getAttributeValue(null, "code");
						// Before the push, the top of parents is the code of the enclosing
						// element: for <province code="p"><city code="c" name="n"/></province>,
						// readCityXml("p") yields {c, n}.
						if (tag.equals(parser.getName()) && (parentCode == null
								|| (!parents.isEmpty() && parentCode.equals(parents.get(parents.size() - 1))))) {
							list.add(new String[]{code, parser.getAttributeValue(null, "name")});
						}
						parents.add(code);
					} else if (event == XmlPullParser.END_TAG) {
						parents.remove(parents.size() - 1);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
