package unnamed;

/**
 * 쓰레드 리셋
 */
final class ResetThread extends Thread
{

	/**
	 * 해당 쓰레드의 유지되는 게임
	 */
	private Game game;
	
	/**
	 * 쓰레드 생성
	 * @param game 해당 쓰레드의 유지되는 게임
	 */
	ResetThread(Game game)
	{
		this.game = game;
	}

	public final void run()
	{
		// These steps run on this thread in this order and end with Engine.shutdown.
		Game.prepare(game);
		game.active.removeElement(game.current);
		game.active.removeElement(game.pending);
		game.finish();
		game.select(game.current);
		game.current.busy = true;
		// pending may be null here. Vector.removeElement above accepts null.
		if (game.pending != null)
			game.pending.busy = false;
		game.current.flush();
		Engine.shutdown();
	}

} // ResetThread
