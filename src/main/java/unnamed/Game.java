package unnamed;

import java.util.Vector;

/**
 * 온라인 요청. 세션 역할일 때 active 는 진행 중인 요청들, current 는 지금 요청, pending 은
 * 다음 요청입니다. ResetThread 가 이것으로 세션을 초기화합니다.
 */
final class Game
{
	/**
	 * 진행 중인 요청
	 */
	final Vector active = new Vector();

	/**
	 * 지금 요청과 기다리는 다음 요청
	 */
	Game current = null;
	Game pending = null;

	/**
	 * 요청이 처리 중인지
	 */
	boolean busy = false;

	/**
	 * 초기화 전에 지금 요청이 없으면 새로 만듭니다.
	 */
	static void prepare(Game game)
	{
		if (game.current == null)
			game.current = new Game();
	}

	/**
	 * 기다리는 요청을 버립니다.
	 */
	void finish()
	{
		pending = null;
	}

	/**
	 * 요청을 지금 요청으로 정하고 진행 중 목록에 넣습니다.
	 */
	void select(Game request)
	{
		current = request;
		active.addElement(request);
	}

	/**
	 * 요청을 마치고 진행 중 목록을 비웁니다.
	 */
	void flush()
	{
		active.removeAllElements();
		busy = false;
	}
}
