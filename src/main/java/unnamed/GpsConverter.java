/*
 * Converts coordinates between GPS degrees and the shifted GCJ-02 form. GpsToGcj scales degrees to
 * integers, sets up a fresh ConvertState and calls convertCore. convertCore rejects points outside
 * a fixed box and keeps time and previous-position data in the state. It adds offsets from
 * transformLng and transformLat, a height term, a time sine and two pseudo-random draws, then
 * turns them into degrees with deltaLng and deltaLat. Gcj2Gps inverts this approximately, and
 * sinApprox stands in for Math.sin throughout.
 */
package unnamed;

/**
 * GPS坐标转为GCJ-02
 *
 */
public class GpsConverter {

	public static class LngLat {

		public double x;

		public double y;

		public LngLat() {

		}

		public LngLat(double dx, double dy) {
			x = dx;
			y = dy;

		}

		public double getX() {

			return x;
		}

		public double getY() {
			return y;
		}

	}

	/**
	 * GPS坐标转换为GCJ-02坐标
	 * @param x
	 * @param y
	 * @return
	 */
	public static GpsConverter.LngLat GpsToGcj(double x, double y) {
		GpsConverter.LngLat pLongLat = new GpsConverter.LngLat();

		// The state is new, so time 0 equals prevTime 0 and convertCore takes its zero-elapsed
		// branch. The seed starts at 0, so the two random draws add exactly 0.5 to the longitude
		// offset and 0.75 to the latitude offset.
		ConvertState c = new ConvertState();
		c.seed = 0;
		c.prevTime = 0;
		c.curTime = 0;

		c.prevX = 0;
		c.prevY = 0;
		c.lastX = 0;
		c.lastY = 0;
		c.count = 0;
		// Multiplying by 3686400 and casting truncates each coordinate to a whole multiple of
		// 1/3686400 degree; convertCore divides the factor back out.
		pLongLat = convertCore(c, 1, (int) (x * 3686400), (int) (3686400 * y),
				0, 0, 0, pLongLat.getX(), pLongLat.getY());

		return pLongLat;
	}

	public static GpsConverter.LngLat Gcj2Gps(double x, double y) {
		double x1 = x;
		double y1 = y;
		GpsConverter.LngLat gcjpt = GpsConverter.GpsToGcj(x1, y1);
		// One-step inverse: if the forward conversion moves x by d, then x minus d approximates
		// the GPS point. For example, an input of 120.500 that maps to 120.505 yields 120.495.
		x1 = 2 * x1 - gcjpt.x;
		y1 = 2 * y1 - gcjpt.y;
		GpsConverter.LngLat gps = new LngLat();
		gps.x = x1;
		gps.y = y1;
		return gps;
	}

	/**
	 * gps坐标系转换为gcj02坐标系
	 * 
	 * @param c
	 *            每次传入都需是同一个变量
	 * @param wg_flag
	 *            为0时只初始化转换状态
	 * @param wg_lng
	 *            wg_lng GPS经度 为double类型数据 * 3686400
	 * @param wg_lat
	 *            wg_lat GPS纬度 为double类型数据 * 3686400
	 * @param wg_heit
	 *            wg_wg_heit GPS高度
	 * @param wg_week
	 *            未使用
	 * @param wg_time
	 *            GPS时间
	 * @param dx
	 *            未使用
	 * @param dy
	 *            未使用
	 * @return 转换后的坐标，超出范围时为null
	 */
	private static GpsConverter.LngLat convertCore(
			ConvertState c, int wg_flag, int wg_lng, int wg_lat,
			int wg_heit, int wg_week, int wg_time, double dx, double dy) {
		double x_l;
		double y_l;
		GpsConverter.LngLat result;

		// Heights above 5000 give null, as do points outside 72.004 to 137.8347 longitude or
		// 0.8293 to 55.8271 latitude.
		if (wg_heit > 5000) {
			result = null;
		} else {

			/******** 坐标转换 ********/
			{

				x_l = wg_lng;
				x_l /= 3686400;
				y_l = wg_lat;
				y_l /= 3686400;

				if (x_l < 72.004) {

					result = null;
				} else if (x_l > 137.8347) {

					result = null;
				} else if (y_l < 0.8293) {

					result = null;
				} else if (y_l > 55.8271) {

					result = null;
				} else {
					double t1_t2;
					double x_add, y_add;
					double h_add;

					if (wg_flag == 0) {
						/** 首次定位时，保存定位时间、坐标等控制数据，直接返回原坐标 **/
						initState(c, wg_time, wg_lng, wg_lat);

						result = new GpsConverter.LngLat(wg_lng, wg_lat);
					} else {

						c.curTime = wg_time;
						t1_t2 = c.curTime - c.prevTime;
						t1_t2 /= 1000;
						// Zero or negative elapsed time only records this time and moves the last
						// point into the previous slot; each such update adds 3 to count.
						if (t1_t2 <= 0) {
							c.prevTime = c.curTime;
							c.count++;
							c.prevX = c.lastX;
							c.count++;
							c.prevY = c.lastY;
							c.count++;
						} else {
							// Only gaps over 120 seconds are checked. When count is exactly 3, the
							// new point becomes the last point. A speed above 3185 scaled units
							// per second from the previous point then returns null, with count
							// left at 0.
							if (t1_t2 > 120) {
								/** 大于一定时间不定位了，判断当前点是否正常 **/
								if (c.count == 3) {
									double x1_x2;
									double y1_y2;
									double v_flag;
									c.count = 0;
									c.lastX = wg_lng;
									c.lastY = wg_lat;
									x1_x2 = (c.lastX - c.prevX);
									y1_y2 = (c.lastY - c.prevY);
									v_flag = x1_x2 * x1_x2 + y1_y2 * y1_y2;
									v_flag = Math.sqrt(v_flag);
									v_flag /= t1_t2;
									if (v_flag > 3185) {

										result = null;
										return result;
									}
								}
								c.prevTime = c.curTime;
								c.count++;
								c.prevX = c.lastX;
								c.count++;
								c.prevY = c.lastY;
								c.count++;
							}
						}

						x_add = transformLng(x_l - 105.0, y_l - 35.0);
						y_add = transformLat(x_l - 105.0, y_l - 35.0);

						h_add = wg_heit;
						// 0.0174532925199433 turns degrees into radians. Height and the time sine
						// go into both axes equally, but each axis draws its own random value, so
						// drawing x before y fixes which value each axis gets.
						x_add = 0.001 * h_add + x_add + sinApprox(wg_time * 0.0174532925199433)
								+ nextRandom(c);
						y_add = 0.001 * h_add + y_add + sinApprox(wg_time * 0.0174532925199433)
								+ nextRandom(c);

						result = new GpsConverter.LngLat(x_l + deltaLng(y_l, x_add), y_l
								+ deltaLat(y_l, y_add));
					}
				}

			}

		}

		return result;
	}

	/**
	 * 经度方向偏移量
	 */
	static double transformLng(double x, double y) {
		double tt = 300.0 + 1.0 * x + 2.0 * y + 0.1 * x * x + 0.1 * x * y
				+ 0.1 * Math.sqrt(Math.sqrt(x * x));
		tt += (20.0 * sinApprox(18.849555921538762 * x) + 20.0 * sinApprox(6.283185307179588 * x)) * 0.6667;
		tt += (20.0 * sinApprox(3.141592653589794 * x) + 40.0 * sinApprox(1.047197551196598 * x)) * 0.6667;
		tt += (150.0 * sinApprox(0.2617993877991495 * x) + 300.0 * sinApprox(0.1047197551196598 * x)) * 0.6667;
		return tt;
	}

	static double transformLat(double x, double y) {
		double tt = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ Math.sqrt(Math.sqrt(x * x)) * 0.2;
		tt += (sinApprox(18.849555921538762 * x) * 20.0 + sinApprox(6.283185307179588 * x) * 20.0) * 0.6667;
		tt += (sinApprox(3.141592653589794 * y) * 20.0 + 40.0 * sinApprox(1.047197551196598 * y)) * 0.6667;
		tt += (160.0 * sinApprox(0.2617993877991495 * y) + 320.0 * sinApprox(0.1047197551196598 * y)) * 0.6667;
		return tt;
	}

	/**
	 * Turns an east-west offset into degrees of longitude. It divides by ll times cos(latitude)
	 * times pi/180, where ll = a / sqrt(1 - ee*sin^2(latitude)) and x is the latitude in degrees.
	 */
	static double deltaLng(double x, double xx) {
		double a = 6378245.0;
		double ee = 0.00669342;
		double ll = a
				/ Math.sqrt(1.0 - sinApprox(0.0174532925199433 * x) * ee
						* sinApprox(0.0174532925199433 * x));
		return xx * 180.0 / (ll * Math.cos(x * 0.0174532925199433) * 3.1415926);
	}

	static double deltaLat(double x, double yy) {
		double a = 6378245.0;
		double ee = 0.00669342;
		double mm = 1.0 - sinApprox(0.0174532925199433 * x) * ee
				* sinApprox(0.0174532925199433 * x);
		double m = a * (1.0 - ee) / (mm * Math.sqrt(mm));
		return yy * 180.0 / (m * 3.1415926);
	}

	/**
	 * A linear congruential step reduced mod 2 and halved, so a seed in [0, 1) stays in [0, 1) and
	 * the int cast cannot overflow. From seed 0 it gives 453806245 mod 2 = 1, halved to 0.5.
	 */
	static double nextRandom(ConvertState c) {
		double casm_a = 314159269.0;
		double casm_c = 453806245.0;
		double M = 2.0;
		double t;
		c.seed = c.seed * casm_a + casm_c;
		t = (int) (c.seed / M);
		c.seed = c.seed - t * M;
		c.seed = c.seed / M;

		return c.seed;
	}

	/**
	 * Seeds the generator with w_time mod 0.357, or 0.3 when the time is 0. It copies the point
	 * into both history slots and sets count to 3, the value the speed check in convertCore looks
	 * for.
	 */
	static void initState(ConvertState c, double w_time,
			double w_lng, double w_lat) {
		double tt;

		c.prevTime = w_time;

		c.curTime = w_time;
		tt = (int) (w_time / 0.357);
		c.seed = w_time - tt * 0.357;
		if (w_time == 0) {

			c.seed = 0.3;
		}

		c.prevX = w_lng;
		c.prevY = w_lat;
		c.lastX = w_lng;
		c.lastY = w_lat;
		c.count = 3;

	}

	/**
	 * 泰勒级数近似计算正弦
	 */
	static double sinApprox(double x) {
		int cc;
		double tt;
		double ss;
		double s2;

		double ff = 0.0;

		// Range reduction: the sign moves into ff, x is reduced mod 2*pi, and a remainder above pi
		// is shifted down by pi with the sign flipped, leaving tt in [0, pi].
		do {
			if (x < 0) {
				x = -x;
				ff = 1.0;
			}
			cc = (int) (x / 6.28318530717959);
			tt = x - cc * 6.28318530717959;
			if (tt > 3.141592653589793) {
				tt -= 3.141592653589793;
				if (ff == 1.0)
					ff = 0.0;
				else if (ff == 0.0)
					ff = 1.0;
			}
		} while (false);
		x = tt;

		// Odd Taylor terms up to x^11 on the reduced angle. For x = 4, tt = 4 - pi, about 0.858,
		// and ff flips to 1, so the series gives -0.757, matching sin 4.
		do {
			ss = x;
			s2 = x;
			tt = x * x;
			s2 = s2 * tt;
			ss = ss - 0.166666666666667 * s2;
			s2 = s2 * tt;
			ss = ss + 0.00833333333333333 * s2;
			s2 = s2 * tt;
			ss = ss - 0.000198412698412698 * s2;
			s2 = s2 * tt;
			ss = ss + 2.75573192239859e-06 * s2;
			s2 = s2 * tt;
			ss = ss - 2.50521083854417e-08 * s2;
			if (ff == 1.0)
				ss = -ss;

		} while (false);
		return ss;
	}

	
	
	public static void main(String[] args) {
		GpsConverter.LngLat p = GpsConverter.GpsToGcj(120.11730522641119, 30.276936476359218);
		System.out.println(p.getX() + "," + p.getY());
	    GpsConverter.LngLat gps = GpsConverter.Gcj2Gps(p.x, p.y);
      System.out.println(gps.getX()+","+gps.getY());
	}
}
