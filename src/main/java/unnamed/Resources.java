package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 이미지 캐시, 그리기 도우미, 난수와 키 마스크 검사
 */
public final class Resources
{
	/**
	 * 기본 글꼴
	 */
	public static final Font font = Font.getDefaultFont();

	/**
	 * 이름("/" 로 시작)으로 찾는 이미지 캐시
	 */
	private static Hashtable images = new Hashtable();

	private static Random random = new Random();

	/**
	 * 이미지를 가져옵니다. 이름 앞의 "/" 는 있어도 없어도 됩니다.
	 * @param name 리소스 이름
	 * @return 이미지, 없으면 null
	 */
	public static Image getImage(String name)
	{
		if (!name.startsWith("/"))
			name = "/" + name;
		Image image = (Image) images.get(name);
		if (image == null)
		{
			try
			{
				image = Image.createImage(name);
				images.put(name, image);
			}
			catch (IOException e)
			{
				Log.warn(name, e);
			}
		}
		return image;
	}

	/**
	 * 캐시를 비웁니다.
	 */
	public static void clearCache()
	{
		images.clear();
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int anchor)
	{
		g.drawImage(image, x, y, anchor);
	}

	/**
	 * 이름으로 찾은 이미지를 (0, 0) 에 그립니다.
	 */
	public static void drawImage(Graphics g, String name)
	{
		drawImage(g, getImage(name), 0, 0, 0);
	}

	public static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int transform, int dx, int dy, int anchor)
	{
		g.drawRegion(image, x, y, width, height, transform, dx, dy, anchor);
	}

	/**
	 * 화면 전체를 한 색으로 채웁니다.
	 */
	public static void fillScreen(Graphics g, int color)
	{
		g.setColor(color);
		g.fillRect(0, 0, GameConfig.getInstance().getScreenWidth(), GameConfig.getInstance().getScreenHeight());
	}

	/**
	 * @return min 이상 max 이하의 난수
	 */
	public static int randomInt(int min, int max)
	{
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * @return keys 에 mask 의 비트가 하나라도 있으면 true
	 */
	public static boolean checkKey(int keys, int mask)
	{
		return (keys & mask) != 0;
	}
}
