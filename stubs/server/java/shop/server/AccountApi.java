// Stands in for the shop's account service: login, registration with an SMS code, password recovery and change, mobile change.
package shop.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import shop.server.State.Session;
import shop.server.State.User;

final class AccountApi {
	private static final String MOBILE = "^1[3458]\\d{9}$";

	static void routes(ShopServer s) {
		s.on("user/login", AccountApi::login);
		s.on("user/register", AccountApi::signUp);
		s.on("user/validate", AccountApi::validate);
		s.on("user/resend", AccountApi::resend);
		s.on("user/getValidateImg", AccountApi::captcha);
		s.on("user/checkUser", AccountApi::checkUser);
		s.on("user/resetPwd", AccountApi::resetPwd);
		s.on("user/changePwd", AccountApi::changePwd);
		s.on("userCenter/valiMobile", AccountApi::valiMobile);
		s.on("userCenter/changeMobile", AccountApi::changeMobile);
	}

	/** userName is the user name or the mobile; pwd the MD5 as the app sends it. */
	static Object login(Req r) {
		User u = r.st.byLogin(r.need("userName", "请输入账号"));
		if (u == null || !u.pwd.equals(r.str("pwd"))) {
			throw new Req.Fail(400, "用户名或密码错误");
		}
		Session s = r.st.open(u, true);
		return r.ok().fluentPut("token", s.token).fluentPut("randCode", s.randCode).fluentPut("userId", u.id)
				.fluentPut("userName", u.userName).fluentPut("mobile", u.mobile).fluentPut("avatar", r.img("avatar.png"))
				.fluentPut("points", String.valueOf(u.points)).fluentPut("cartGoodsNum", String.valueOf(User.count(u.cart)))
				.fluentPut("saveGoodsNum", User.count(u.saves)).fluentPut("vocherNum", VoucherApi.mine(r.st, u, "1").size());
	}

	/** A new account, inactive until user/validate; the SMS code goes out at once. */
	static Object signUp(Req r) {
		String mobile = mobile(r.str("mobile"));
		String pwd = r.need("pwd", "请输入密码");
		User u = r.st.byMobile(mobile);
		if (u != null && u.active) {
			throw new Req.Fail(400, "该手机号已注册");
		}
		if (u == null) {
			u = new User(r.st.next(), mobile);
			r.st.users.put(u.id, u);
		}
		u.pwd = pwd;
		Session s = r.st.open(u, false);
		r.st.sms(s, mobile);
		return r.ok().fluentPut("token", s.token).fluentPut("userId", u.id);
	}

	static Object validate(Req r) {
		Session s = r.session();
		if (s.user == null) {
			throw new Req.Fail(400, "请先注册");
		}
		if (!r.st.checkSms(s, r.str("mobile"), r.str("validate"))) {
			throw new Req.Fail(400, "验证码错误");
		}
		if (!s.user.active) {
			s.user.active = true;
			VoucherApi.gifts(r.st, s.user);
			r.st.message(s.user, "注册成功", "欢迎加入身边特价，现金券已放入您的账户。");
		}
		s.live = true;
		return r.ok().fluentPut("randCode", s.randCode);
	}

	/** Sends a code to mobile (or to the mobile this session's flow already has) for the session's flow. */
	static Object resend(Req r) {
		Session s = r.session();
		String mobile = r.str("mobile");
		if (mobile == null) {
			mobile = s.smsMobile != null ? s.smsMobile : s.user != null ? s.user.mobile : null;
		}
		r.st.sms(s, mobile(mobile));
		return r.ok();
	}

	/** A captcha for the token's session; a missing or unknown token gets a new anonymous session. */
	static Object captcha(Req r) throws IOException {
		Session s = r.session != null ? r.session : r.st.open(null, false);
		s.captcha = r.st.digits(4);
		System.out.println("[shop] captcha for " + s.token + ": " + s.captcha);
		return r.ok().fluentPut("token", s.token).fluentPut("data", Base64.getEncoder().encodeToString(draw(s.captcha)));
	}

	/** The captcha's digits as seven-segment figures on a light ground, with a few stray lines. */
	private static byte[] draw(String digits) throws IOException {
		int[] segments = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		int[][] rects = { { 2, 0, 12, 3 }, { 14, 2, 3, 12 }, { 14, 14, 3, 12 }, { 2, 25, 12, 3 }, { 0, 14, 3, 12 }, { 0, 2, 3, 12 },
				{ 2, 12, 12, 3 } };
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF0F0E0));
		g.fillRect(0, 0, 100, 40);
		Random random = new Random();
		for (int i = 0; i < digits.length(); i++) {
			g.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
			int mask = segments[digits.charAt(i) - '0'], x = 8 + i * 23, y = 6;
			for (int k = 0; k < 7; k++) {
				if ((mask >> k & 1) != 0) {
					g.fillRect(x + rects[k][0], y + rects[k][1], rects[k][2], rects[k][3]);
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			g.setColor(new Color(random.nextInt(0xFFFFFF)));
			g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Checks the captcha and that the mobile has an account, then sends the SMS code for the password reset. */
	static Object checkUser(Req r) {
		Session s = r.session();
		if (s.captcha == null || !s.captcha.equals(r.str("checkCode"))) {
			throw new Req.Fail(400, "图片验证码错误");
		}
		User u = r.st.byMobile(mobile(r.str("mobile")));
		if (u == null || !u.active) {
			throw new Req.Fail(400, "该手机号尚未注册");
		}
		s.captcha = null;
		s.resetUser = u;
		r.st.sms(s, u.mobile);
		return r.ok();
	}

	/** Sets the new password; the captcha session becomes that user's login session. */
	static Object resetPwd(Req r) {
		Session s = r.session();
		User u = s.resetUser;
		if (u == null) {
			throw new Req.Fail(400, "请先验证手机号");
		}
		String pwd = r.need("pwd", "请输入新密码");
		if (!r.st.checkSms(s, u.mobile, r.str("validate"))) {
			throw new Req.Fail(400, "验证码错误");
		}
		u.pwd = pwd;
		s.resetUser = null;
		s.user = u;
		s.live = true;
		return r.ok().fluentPut("randCode", s.randCode).fluentPut("userId", u.id)
				.fluentPut("cartGoodsNum", String.valueOf(User.count(u.cart)));
	}

	static Object changePwd(Req r) {
		User u = r.user();
		String name = r.str("userName");
		if (name != null && !name.equals(u.mobile) && !name.equals(u.userName)) {
			throw new Req.Fail(400, "账号与登录账号不符");
		}
		String pwd = r.need("newPwd", "请输入新密码");
		if (!r.st.checkSms(r.session, u.mobile, r.str("validate"))) {
			throw new Req.Fail(400, "验证码错误");
		}
		u.pwd = pwd;
		return r.ok().fluentPut("randCode", r.session.randCode);
	}

	/** Checks the code sent to the current mobile: the first step of changing it. */
	static Object valiMobile(Req r) {
		User u = r.user();
		if (!r.st.checkSms(r.session, u.mobile, r.str("validate"))) {
			throw new Req.Fail(400, "验证码错误");
		}
		r.session.mobileChecked = true;
		return r.ok();
	}

	static Object changeMobile(Req r) {
		User u = r.user();
		Session s = r.session;
		if (!s.mobileChecked) {
			throw new Req.Fail(400, "请先验证原手机号");
		}
		String mobile = mobile(r.str("mobile"));
		User other = r.st.byMobile(mobile);
		if (other != null && other != u && other.active) {
			throw new Req.Fail(400, "该手机号已被使用");
		}
		if (!r.st.checkSms(s, mobile, r.str("validate"))) {
			throw new Req.Fail(400, "验证码错误");
		}
		if (other != null && other != u) {
			r.st.users.remove(other.id);
		}
		u.mobile = mobile;
		s.mobileChecked = false;
		return r.ok();
	}

	static String mobile(String mobile) {
		if (mobile == null || !mobile.matches(MOBILE)) {
			throw new Req.Fail(400, "请正确输入手机号格式");
		}
		return mobile;
	}
}
