/*
 * Plain JUnit tests of XmlToolW3CAndroid reading XML into beans and writing beans as XML. read()
 * parses a string through the stream form of toBean with a null mapping. The first test covers
 * text and number fields, nested beans, lists, ignored unknown elements, and defaults for absent
 * ones. sample() builds an activeDataCollect with a name that needs escaping, an action counted
 * twice and a scene without actions. It is used both for writing with a field-order mapping and
 * for a write, read and write again round trip through a temp file.
 */
package com.galtetix.talkingtom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtetix.talkingtom.log.LogConfig;
import com.galtetix.talkingtom.log.bean.action;
import com.galtetix.talkingtom.log.bean.activeDataCollect;
import com.galtetix.talkingtom.log.bean.scene;
import com.galtetix.talkingtom.milk.MilkConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XmlToolW3CAndroidTest {
	private final XmlToolW3CAndroid tool = XmlToolW3CAndroid.getInstance();

	private Object read(String xml, Class<?> c) {
		// getBytes() uses the platform charset; the test XML is plain ASCII.
		return tool.toBean(new ByteArrayInputStream(xml.getBytes()), c, null);
	}

	@Test
	public void readsTextNestedBeansAndListsByTheirItemType() {
		MilkConfig config = (MilkConfig) read("<MilkConfig><animDrink>drink</animDrink><milks>"
				+ "<Milk><playType>game2</playType><click>3</click><isContainBomb>true</isContainBomb>"
				+ "<burps><Burp><anim>burp</anim><bubbleNum>2</bubbleNum></Burp><Burp><bubbleNum>4</bubbleNum></Burp></burps></Milk>"
				+ "<Milk/></milks><unknown>x</unknown></MilkConfig>", MilkConfig.class);
		assertEquals("drink", config.getAnimDrink());
		// animEnter has no element, so it stays null.
		assertNull(config.getAnimEnter());
		assertEquals(2, config.getMilks().size());
		assertEquals("game2", config.getMilks().get(0).getPlayType());
		// The text "3" is converted to the int field.
		assertEquals(3, config.getMilks().get(0).getClick());
		// 6 is the sum of the two Burp elements' bubbleNum values, 2 + 4.
		assertEquals(6, config.getMilks().get(0).getBubbleCount());
		assertEquals("burp", config.getMilks().get(0).getBurps().get(0).getAnim());
		// absent elements keep the field's default
		assertEquals("none", config.getMilks().get(1).getPlayType());

		LogConfig log = (LogConfig) read("<LogConfig><address>http://a</address><sceneItems>"
				+ "<Item><key>milk</key><value>Milk</value></Item></sceneItems></LogConfig>", LogConfig.class);
		// Each Item under sceneItems becomes a key-to-value pair, so "milk" looks up "Milk".
		assertEquals("Milk", log.getSceneValue("milk"));
		assertEquals("http://a", log.getAddress());
	}

	private activeDataCollect sample() {
		activeDataCollect data = new activeDataCollect();
		data.setMobileType("0201");
		data.setOpenTime(1234L);
		scene s = new scene();
		// The '<' must come out escaped as &lt; and read back unescaped.
		s.setSceneName("a<b");
		s.setTotalTime(5);
		action a = new action();
		a.setActionName("touch");
		a.addTime();
		// Two addTime() calls make playTimes 2.
		a.addTime();
		s.getActionList().add(a);
		data.getSceneList().add(s);
		// A scene with no actions is written as an empty <actionList></actionList>.
		scene empty = new scene();
		empty.setSceneName("dance");
		data.getSceneList().add(empty);
		return data;
	}

	@Test
	public void writesFieldsInTheMappingsOrderAndEmptyListsAsOpenAndCloseTags() {
		Map<Class<?>, List<String>> mapping = new HashMap<Class<?>, List<String>>();
		// For mapped classes, only the listed fields are written, in the listed order: scene
		// writes actionList before sceneName and leaves out totalTime 5, and action writes only
		// playTimes. activeDataCollect has no entry and writes mobileType, openTime and useTime,
		// with useTime at its default 0.
		mapping.put(scene.class, Arrays.asList("actionList", "sceneName"));
		mapping.put(action.class, Arrays.asList("playTimes"));
		assertEquals("<activeDataCollect><mobileType>0201</mobileType><openTime>1234</openTime><useTime>0</useTime><sceneList>"
				+ "<scene><actionList><action><playTimes>2</playTimes></action></actionList><sceneName>a&lt;b</sceneName></scene>"
				+ "<scene><actionList></actionList><sceneName>dance</sceneName></scene>"
				+ "</sceneList></activeDataCollect>", tool.toXml(sample(), mapping));
	}

	@Test
	public void aSavedBeanReadsBackTheSame() throws Exception {
		// With no mapping, toXml writes whatever fields the tool chooses; the check below only
		// needs them to come back the same.
		String xml = tool.toXml(sample());
		File f = File.createTempFile("log", ".xml");
		Files.write(f.toPath(), xml.getBytes());
		activeDataCollect back = (activeDataCollect) tool.toBean(f.getPath(), activeDataCollect.class, null);
		assertEquals(1234L, back.getOpenTime());
		assertEquals("a<b", back.getSceneList().get(0).getSceneName());
		assertEquals("touch", back.getSceneList().get(0).getActionList().get(0).getActionName());
		// Writing the bean that was read back gives the same string, so no field is lost, changed
		// or reordered.
		assertEquals(xml, tool.toXml(back));
	}
}
