/*
 * Loads the tag's printed grid into an HtmlUnit browser, with jQuery and js/ProgressBar.js served
 * by a mock connection, and drives it with clicks and typing. load registers every response before
 * attaching the connection, and fetches the page last. The overriding connection notes, at each
 * outgoing request, whether the busy text is on screen. This lets the post tests check that the
 * progress message is shown during a post and removed afterwards. Alerts are collected into a list
 * so each action's answer can be checked in order.
 */
package com.pritarel.framework.comp.pagetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.htmlunit.CollectingAlertHandler;
import org.htmlunit.MockWebConnection;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextInput;
import org.htmlunit.javascript.host.event.KeyboardEvent;
import org.htmlunit.util.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What the tag printed, loaded with jQuery and js/ProgressBar.js, used as a person does. */
public class EditOnlinePageTest {

	static final String SITE = "http://localhost/";
	/**
	 * The progress message the page shows while a post is running.
	 */
	static final String BUSY = "正在处理中。。。";

	WebClient client = new WebClient();
	List<String> alerts = new ArrayList<String>();
	List<Boolean> busyAtPost = new ArrayList<Boolean>();
	HtmlPage page;

	MockWebConnection web = new MockWebConnection() {
		@Override
		public WebResponse getResponse(WebRequest request) throws IOException {
			// page is still null while grid.html and its scripts load, so only requests made after
			// loading are recorded.
			if (page != null)
				busyAtPost.add(page.asNormalizedText().contains(BUSY));
			return super.getResponse(request);
		}
	};

	@Before
	public void load() throws Exception {
		String grid = EditOnlineForExcelTagTest.print(EditOnlineForExcelTagTest.examplePage(), EditOnlineForExcelTagTest.exampleTag());
		InputStream jquery = getClass().getResourceAsStream("/META-INF/resources/webjars/jquery/1.12.4/jquery.min.js");
		// Scanner with the "\A" delimiter returns the whole stream as a single token.
		web.setResponse(new URL(SITE + "jquery.min.js"), new Scanner(jquery, "UTF-8").useDelimiter("\\A").next(), "text/javascript");
		web.setResponse(new URL(SITE + "ProgressBar.js"),
				new String(Files.readAllBytes(Paths.get("src/main/webapp/js/ProgressBar.js")), StandardCharsets.UTF_8), "text/javascript");
		web.setResponse(new URL(SITE + "grid.html"), "<html><head><meta charset='UTF-8'><script src='jquery.min.js'></script><script src='ProgressBar.js'></script>"
				+ "</head><body>" + grid + "</body></html>", "text/html", StandardCharsets.UTF_8);
		// Each action answers with a script that calls alert, so the alerts list records which
		// actions answered and in what order.
		for (String action : new String[]{"save", "check", "change"})
			web.setResponse(new URL(SITE + action + ".action"), "alert('" + action + " answered');", "text/plain");
		client.setWebConnection(web);
		client.setAlertHandler(new CollectingAlertHandler(alerts));
		page = client.getPage(SITE + "grid.html");
	}

	@After
	public void close() {
		client.close();
	}

	private String js(String script) {
		// String.valueOf turns a null result into "null" rather than throwing.
		return String.valueOf(page.executeJavaScript(script).getJavaScriptResult());
	}

	private String text(String id) {
		// A cell's shown value is the text of its first span.
		return js("document.getElementById('" + id + "').getElementsByTagName('span')[0].innerText");
	}

	private HtmlElement button(String onclick) {
		// The buttons are td elements, found by the exact text of their onclick attribute.
		return page.getFirstByXPath("//td[@onclick='" + onclick + "']");
	}

	private List<String> posted() {
		List<String> result = new ArrayList<String>();
		// Only the most recent request's parameters are read, so call this right after the post
		// you mean to check.
		for (NameValuePair pair : web.getLastWebRequest().getParameters())
			result.add(pair.getName() + "=" + pair.getValue());
		return result;
	}

	@Test
	public void selectsACellByClickOrByName() throws Exception {
		page.getHtmlElementById("B3").click();
		assertEquals("B3", js("document.getElementById('cellName').value"));
		assertEquals("", js("document.getElementById('fx').value"));
		assertEquals("3px solid rgb(0, 0, 0)", js("document.getElementById('B3').style.border"));
		// Selecting B3 outlines D3 and D6 and highlights B3's row and column heads, as the
		// assertions below check.
		assertEquals("2px solid rgb(255, 83, 0)", js("document.getElementById('D3').style.border"));
		assertEquals("2px solid rgb(255, 83, 0)", js("document.getElementById('D6').style.border"));
		assertEquals("rgb(255, 192, 111)", js("document.getElementById('row_3').style.backgroundColor"));
		assertEquals("rgb(255, 192, 111)", js("document.getElementById('col_B').style.backgroundColor"));

		HtmlTextInput name = page.getHtmlElementById("cellName");
		name.setValue("");
		// Lower-case "d5" followed by Enter selects D5, and the name box is normalised to upper
		// case.
		name.type("d5\n");
		assertEquals("D5", js("document.getElementById('cellName').value"));
		assertEquals("SUM(D3:D4)", js("document.getElementById('fx').value"));
		// Choosing a new cell resets B3's border and its column head, while D's column head
		// becomes highlighted.
		assertEquals("1px inset rgb(236, 233, 216)", js("document.getElementById('B3').style.border"));
		assertEquals("rgb(239, 235, 222)", js("document.getElementById('col_B').style.backgroundColor"));
		assertEquals("rgb(255, 192, 111)", js("document.getElementById('col_D').style.backgroundColor"));
	}

	@Test
	public void recalculatesTheFormulasWhileTyping() throws Exception {
		page.getHtmlElementById("B3").click();
		HtmlElement span = (HtmlElement) page.getHtmlElementById("B3").getElementsByTagName("span").get(0);
		// The End key puts the caret after "12", so the two backspaces erase it before "20" is
		// typed.
		span.type(KeyboardEvent.DOM_VK_END);
		span.type("\b\b20");
		assertEquals("20", text("B3"));
		// Worked through: D3 goes from 60.00 at B3=12 to 100.00 at B3=20, both 5 per unit. Then B5
		// = 20+2 = 22.00, D5 = 100+200 = 300.00, and D6 = 100/300 = 33.33%.
		assertEquals("100.00", text("D3"));
		assertEquals("22.00", text("B5"));
		assertEquals("300.00", text("D5"));
		assertEquals("33.33%", text("D6"));
		// A non-numeric value counts as zero in the recalculated cells.
		span.type("\b\bab");
		assertEquals("0.00", text("D3"));
		assertEquals("0.00%", text("D6"));
	}

	@Test
	public void aDoubleClickPicksTheCell() throws Exception {
		page.getHtmlElementById("B3").dblClick();
		// The pick joins cell name, the template's base name "report", the index 1001 and the
		// value with "@td@", and closes the window.
		assertEquals("B3@td@report@td@1001@td@12", js("window.returnValue"));
		assertTrue(page.getEnclosingWindow().isClosed());
	}

	@Test
	public void aDoubleClickOnAnEmptiedCellPicksNull() throws Exception {
		page.getHtmlElementById("B3").click();
		HtmlElement span = (HtmlElement) page.getHtmlElementById("B3").getElementsByTagName("span").get(0);
		span.type(KeyboardEvent.DOM_VK_END);
		span.type("\b\b");
		page.getHtmlElementById("B3").dblClick();
		// An emptied cell is reported as "null" rather than an empty string.
		assertEquals("B3@td@report@td@1001@td@null", js("window.returnValue"));
	}

	@Test
	public void saveAsksThenPostsEveryValue() throws Exception {
		// When the confirm is declined, the request count must not change, so nothing is posted.
		client.setConfirmHandler((p, message) -> false);
		int requests = web.getRequestCount();
		button("saveCellInfos(this)").click();
		client.waitForBackgroundJavaScript(5000);
		assertEquals(requests, web.getRequestCount());

		client.setConfirmHandler((p, message) -> message.equals("确定要保存？"));
		button("saveCellInfos(this)").click();
		client.waitForBackgroundJavaScript(5000);
		assertEquals(SITE + "save.action", web.getLastWebRequest().getUrl().toString());
		// Exactly one request went out after loading, and the busy text was on the page at that
		// moment.
		assertEquals("[true]", busyAtPost.toString());
		assertFalse(page.asNormalizedText().contains(BUSY));
		List<String> posted = posted();
		assertTrue(posted.contains("reportId=R2026Q4"));
		// The post sends the reportId from paramMap along with each cell's value, including
		// computed ones such as D4.
		assertTrue(posted.contains("A1=示范单位 2026年第四季度 经费报表"));
		assertTrue(posted.contains("B3=12"));
		assertTrue(posted.contains("D4=200.00"));
		assertEquals("[save answered]", alerts.toString());
	}

	@Test
	public void checkAndExceptionChangePostToTheirActions() throws Exception {
		button("cellCheck(this)").click();
		client.waitForBackgroundJavaScript(5000);
		assertEquals(SITE + "check.action", web.getLastWebRequest().getUrl().toString());
		assertTrue(posted().contains("B3=12"));
		button("exceptionChange(this)").click();
		client.waitForBackgroundJavaScript(5000);
		assertEquals(SITE + "change.action", web.getLastWebRequest().getUrl().toString());
		assertTrue(posted().contains("reportId=R2026Q4"));
		// Check and change each showed the busy text while posting, and it is gone once both have
		// answered.
		assertEquals("[true, true]", busyAtPost.toString());
		assertFalse(page.asNormalizedText().contains(BUSY));
		assertEquals("[check answered, change answered]", alerts.toString());
	}
}
