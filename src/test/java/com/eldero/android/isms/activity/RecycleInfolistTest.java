/*
 * Fills the deleted-articles table and opens the recycle bin from Settings. The list shows a first
 * page of ten with a footer that loads the rest, and tapping an article opens Content for a
 * result.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.eldero.PortalTestBase;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.InfoData;
import com.eldero.model.entity.InfoEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class RecycleInfolistTest extends PortalTestBase {

	@Test
	public void pagesTheDeletedArticlesAndOpensOne() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		InfoData infoData = new InfoData(setting);
		for (int i = 0; i < 11; i++) {
			InfoEntity info = new InfoEntity();
			// Ids run from "20" to "210" and send times rise by one millisecond each, all in
			// category 10 of site s1.
			info.setInfoid("2" + i);
			info.setCategoryid("10");
			info.setSuuid("s1");
			info.setTitle("删除的文章" + i);
			info.setSendtime(String.valueOf(1700000000000L + i));
			infoData.insertInfoDelete(info);
		}
		setting.findViewById(R.id.recycle_bin).performClick();
		Intent open = shadowOf(setting).getNextStartedActivity();
		assertEquals(RecycleInfolist.class.getName(), open.getComponent().getClassName());
		RecycleInfolist recycle = Robolectric.buildActivity(RecycleInfolist.class, open).setup().get();

		ListView list = (ListView) recycle.findViewById(R.id.listview);
		assertEquals(1, list.getFooterViewsCount());
		// The adapter count includes the footer, so ten of the eleven articles are on the first
		// page.
		assertEquals(10, list.getAdapter().getCount() - 1);
		// Position 10, after ten articles, is the footer; clicking it loads the last article and
		// removes the footer, leaving eleven rows.
		list.getAdapter().getView(10, null, list).performClick();
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(11, list.getAdapter().getCount());

		list.performItemClick(null, 10, 10);
		ShadowActivity.IntentForResult content = shadowOf(recycle).getNextStartedActivityForResult();
		assertEquals(Content.class.getName(), content.intent.getComponent().getClassName());
		// The article opens with request code 3, with "recycleinfo" as from and its list position
		// 10 as extras.
		assertEquals(3, content.requestCode);
		assertEquals("recycleinfo", content.intent.getStringExtra("from"));
		assertEquals(10, content.intent.getIntExtra("position", -1));
	}
}
