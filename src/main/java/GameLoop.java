/**
 * Frame thread: it blocks while no dialog is open, otherwise it repaints at about fps frames per
 * second.
 */
final class GameLoop extends Thread {

    private GameCanvas game;

    GameLoop(GameCanvas game) {
        this.game = game;
    }

    public final void run() {
        do {
            // The wait and notify lock is this thread, the game's gameLoop. While inDialog is false,
            // this thread picks a loading tip and resumes music, then sleeps until notified.
            synchronized (game.getGameLoop()) {
                try {
                    if (!game.inDialog) {
                        // The shift clears the sign bit so the modulo always gives 0 to 9, one of
                        // the ten tips.
                        game.setTipIndex(((game.random.nextInt()) >>> 1) % 10);
                        if (game.musicOn) {
                            game.resumeMusic();
                        }
                        game.getGameLoop().wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            game.setLastFrameTime(System.currentTimeMillis());
            if (game.inBattle) {
                game.repaint();
            }
            GameCanvas.collectGarbageIfLow();
            game.setFrameEnd(System.currentTimeMillis());
            game.setFrameDelta(game.getFrameEnd() - game.getLastFrameTime());
            // Sleep for whatever is left of the frame time
            try {
                // If the frame took longer than its budget, the thread does not sleep. For
                // example, fps=20 gives 50 ms, and a 30 ms frame sleeps 20 ms.
                if (1000 / game.fps > game.getFrameDelta()) {
                    Thread.sleep(1000 / game.fps - game.getFrameDelta());
                }
            } catch (InterruptedException e) {
            }
        } while (true);
    }
}
