/*
 * Inserts two search terms and clears the search-goods table. It checks that clearTable returns
 * true and that querySearchGoods is then empty. It also checks that the next inserted term gets id
 * "1", so the ids start again after clearing.
 */
package cn.jallano.sidepurchase.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evritro.ShopTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocalStoreTest extends ShopTestCase {

	@Test
	public void clearingATableEmptiesItAndStartsItsIdsAgain() {
		LocalStore store = new LocalStore(RuntimeEnvironment.getApplication());
		store.insertSearchGoods("牛奶");
		store.insertSearchGoods("面包");
		assertTrue(store.clearTable(LocalStore.searchGoodsTable));
		assertTrue(store.querySearchGoods().isEmpty());

		store.insertSearchGoods("鸡蛋");
		assertEquals("1", store.querySearchGoods().get(0).get("id"));
	}
}
