/*
 * Login reply; SessionUtil.saveCounts copies its two integer counts into ShopActionHelper.
 */
package info.response;

public class ResponseLogin extends BaseResponse {
	public String userId, userName, mobile, token, randCode, avatar, cartGoodsNum, points;
	public int saveGoodsNum, vocherNum;
}
