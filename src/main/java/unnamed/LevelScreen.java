/*
 * Runs the play session of a ball-throwing level game. loadLevel reads a level file and the ball
 * file into a LevelWorld, and setupWorld finds the ball and counts the targets. Touch presses and
 * upward drags turn into a launch velocity. Each update steps the physics, scores targets that
 * leave the play area, reacts to the ball touching special bodies, and recycles the ball when the
 * throw animation ends. The state byte moves between play (1), cleared (7), won (4) and lost (5),
 * and paint and handleKey branch on it. Score, ballsLeft and blocksDestroyed are static, so they
 * outlive any single instance.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen {
	private MainCanvas canvas;
	public static int score = 0;
	private Image wonImage, lostImage, levelClearedImage;
	private LevelWorld world;
	private int dragDeltaX = 0, dragDeltaY = 0;
	
	private PhysicsBody[] bodies;
	private PhysicsBody ball;
	private int lastTouchX = 0, lastTouchY = 0, bodyIndex = 0;
	/**
	 * Ball count that the next level starts from; it is recorded when each throw completes, before
	 * the decrement.
	 */
	int ballsSaved = 0;
	private int touchStartY = 0;
	public static int blocksDestroyed = 0;
	public static int ballsLeft = 5;

	/**
	 * launching lasts from a flick until the throw animation reaches frame 8; needsSetup makes
	 * setupWorld count targets; flickReady is set only by a press on the bottom strip.
	 */
	private boolean launching = false, needsSetup = false, aiming = false, flickReady = false;
	/**
	 * frameCounter makes the sprite animation advance once every 16 play updates; hitCounter times
	 * how long the hit sprite stays shown.
	 */
	private static int frameCounter = 0, targetCount = 0, levelNumber = 0, hitCounter = 0;
	/**
	 * Lets only one press be handled until resetTouch clears it.
	 */
	private boolean touchConsumed = false;

	/**
	 * Values used here: 1 playing, 4 won, 5 lost, 7 level cleared.
	 */
	private byte state;
	private DataReader ballFile, levelFile;

	
	public LevelScreen(MainCanvas parent) {
		canvas = parent;
		levelClearedImage = ImageLoader.load("level_cleared");		
		wonImage = ImageLoader.load("won");		
		lostImage = ImageLoader.load("lost");		
		ImageLoader.load("main");
		ImageLoader.load("next");
		ImageLoader.load("try_again");
		
		// levelNumber is static, so each new screen restarts at level 1.
		levelNumber = 1;
		ballsSaved = ballsLeft;

		loadLevel(levelNumber);
	}

	/**
	 * Only levels 1 to 25 load; any other number prints a message and leaves the current world as
	 * it is.
	 */
	private void loadLevel(int level) {
			if(level > 25 || level <= 0) {
				System.out.println("Level not available");
				return;
			}
			levelFile = new DataReader("/levels/level"+level+".phy");
			ballFile = new DataReader("/levels/ball.phy");
			world = new LevelWorld(ShapeLoader.load(levelFile));
			// Ball shapes are appended after the level shapes so that setupWorld can find the ball
			// among them.
			world.addAll(ShapeLoader.load(ballFile));
			targetCount = 0;
			blocksDestroyed = 0;
			// Reset the counters and effect flags, and ask setupWorld to recount targets for the
			// new level.
			needsSetup = true;
			world.hitShown = false;
			world.bonusShown = false;
			world.burstShown = false;
			launching = false;
			setupWorld(world);
	}
	
	public final void paint(Graphics g) {
		canvas.drawBackground(g);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		// Play state draws the world and a right-aligned HUD, then returns; the other states draw
		// one centred image with their soft-key labels.
		if (state == 1) {
			world.paint(g);
			g.setColor(0xffffff);
			g.drawString("Balls : "+ballsLeft, MainCanvas.screenWidth-2, 10, Graphics.RIGHT	| Graphics.TOP);
			g.setColor(0xffffff);
			g.drawString("Score : "+score, MainCanvas.screenWidth-2, 30, Graphics.RIGHT | Graphics.TOP);
			canvas.drawSoftKeys(g, "Pause", null);
			return;
		} else if (state == 5) {
			g.drawImage(lostImage, MainCanvas.screenWidth/2, MainCanvas.screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
			canvas.drawSoftKeys(g, "mainmenu", "try");
		} else if (state == 4) {
			g.drawImage(wonImage, MainCanvas.screenWidth/2, MainCanvas.screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
			// No right label after winning, because handleKey ignores retry in state 4.
			canvas.drawSoftKeys(g, "mainmenu", null);
		}
		else if (state == 7) {
			g.drawImage(levelClearedImage, MainCanvas.screenWidth/2, MainCanvas.screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
			canvas.drawSoftKeys(g, "mainmenu", "next");
		}
	}

	public final void setState(byte newState) {
		state = newState;
	}

	public final byte getState() {
		return state;
	}

	private void setupWorld(LevelWorld levelWorld) {
		world = levelWorld;
		bodies = world.getBodies();
		for (int i = 0; i < bodies.length; i++) {
			// The ball is the single-vertex dynamic body of mass 5, and a level must contain
			// one. Targets are active dynamic bodies of mass 1 with 4 to 6
			// vertices. They are counted only on a level's first setup, because setupWorld runs
			// again after every throw while blocksDestroyed keeps counting.
			if (bodies[i] != null && bodies[i].getVertices().length == 1 && bodies[i].isDynamic() && bodies[i].getShape().getMass() == 5) {
				ball = bodies[i];
				world.ballMass = bodies[i].getShape().getMass();
			}
			else if (needsSetup && bodies[i] != null && bodies[i].getShape().getMass() == 1 && bodies[i].isDynamic()
							&& bodies[i].isActive()&& (bodies[i].getVertices().length == 4
									             || bodies[i].getVertices().length == 5 || bodies[i].getVertices().length == 6))
					targetCount++;
		}
		// Clearing this stops later calls, made after every throw, from counting the targets
		// again.
		needsSetup = false;
		// Frame 2 is the throw sprite's starting frame, which pointerPressed checks; the ball
		// stays static until a flick makes it dynamic.
		world.throwSprite.setFrame(2);
		ball.setDynamic(false);
		aiming = false;
	}

	/**
	 * Key -6 leaves for a canvas state and restarts menu music, while key -7 retries or advances.
	 * A repaint is requested for every key.
	 */
	public final void handleKey(int keyCode) {
		if (state == 1) {//GamePlay
			if (keyCode == -6) {
				checkHighScore();
				canvas.setSelectedIndex(-1);
				canvas.setState((byte) 9);
				
				SoundManager.getInstance().stop();
				SoundManager.getInstance().playMenuMusic();
			}
		} else if (state == 5 || state == 4) {
			if (keyCode == -6) {
				canvas.setSelectedIndex(-1);
				checkHighScore();
				// After checkHighScore, a new high score goes to canvas state 11; otherwise a win
				// goes to 2 and a loss to 8.
				if (MainCanvas.newHighScore)
					canvas.setState((byte) 11);
				else if (state == 4)
					canvas.setState((byte) 2);
					else
						canvas.setState((byte) 8);
				
				SoundManager.getInstance().stop();
				SoundManager.getInstance().playMenuMusic();
			} else if (keyCode == -7) {
				// A retry resets score, balls and level to a fresh game at level 1.
				if (state != 4) {// no retry after winning
					clearBodies();
					levelNumber = 1;
					score = 0;
					ballsLeft = 5;
					ballsSaved = 5;
					loadLevel(levelNumber);
					state = 1;
				}
			}
		} else if(state == 7){
			if (keyCode == -6) {
				canvas.setSelectedIndex(-1);
				clearBodies();
				checkHighScore();
				if (MainCanvas.newHighScore)
					canvas.setState((byte) 11);
				else
					canvas.setState((byte) 8);
				
				SoundManager.getInstance().stop();
				SoundManager.getInstance().playMenuMusic();
			}
			if (keyCode == -7) {
				clearBodies();
				if (levelNumber < 25) {
					levelNumber++;
					// For example, after one completed throw from 5 balls, ballsLeft is 4 and
					// ballsSaved is 5, so the next level starts with 5.
					ballsLeft = ballsSaved;
					loadLevel(levelNumber);
					state = 1;
				}
			}
		}
		
		canvas.refresh();
	}

	
	public final void pointerPressed(int x, int y) {
		if (state != 1){//playing
			return;
		}
		if (touchConsumed) return;
		touchConsumed = true;
		// a touch on the bottom strip moves the ball sideways
		if (!aiming && ball != null && ball.getPosition().pixelY() >= 300 && y >= 300) {
			ball.setPosition(FixedVector.fromPixels(x, ball.getPosition().pixelY()));
			flickReady = true;
		} else {
			flickReady = false;
		}
		// A ball resting on the strip while the throw sprite is idle ends any aim left over from
		// before.
		if(ball.getPosition().pixelY() >= 300 && world.throwSprite.getFrame()==2 && aiming){
			aiming = false;
		}
		// The first touch above the strip only sets aiming and records no start point.
		if (y < 300 && !aiming) {
			aiming = true;
			return;
		}
		
		// Start point for the drag deltas in pointerDragged.
		lastTouchX = x;
		lastTouchY = y;
		touchStartY = y;
		
	}

	public final void pointerDragged(int x, int y) {
		// Any drag point below the press point is ignored, so only upward or level swipes count.
		if (y - touchStartY > 30) return;
		if (touchStartY < y)
			return;
		if (state != 1)//GAME RUNNING
			return;
		if (launching)
			return;
		if (aiming)
			return;
		
		// an upward flick from the lower quarter launches the ball
		if (ball != null && flickReady)
			if (ball.getPosition().pixelY() > MainCanvas.screenHeight - MainCanvas.screenHeight/4){
				// A launch needs the ball in the lower quarter and the drag point above that quarter.
				if (y >= MainCanvas.screenHeight - MainCanvas.screenHeight/4)
					return;
				if (!aiming)
					aiming = true;
				if (!ball.isDynamic())
					ball.setDynamic(true);
				// launching blocks any further drag from changing this throw.
				launching = true;
				// For example, a press at (120, 310) dragged to (130, 200) gives deltas 10 and
				// 110, a velocity of (10, -5500) pixels and a force of (100, 3300).
				dragDeltaX = x - lastTouchX;
				dragDeltaY = Math.abs(y - lastTouchY);
				ball.setVelocity(FixedVector.fromPixels(dragDeltaX, -((dragDeltaY) * 50)));
				ball.setForce(FixedVector.fromPixels(dragDeltaX * 10, 30 * dragDeltaY));
				ball.setSpin(100);
				lastTouchX = x;
				lastTouchY = y;
			}
	}

	public final void resetTouch() {
		touchConsumed = false;
	}

	public final synchronized void update() {
		// The physics only advances in the play state, but the sleep and refresh below run in
		// every state.
		if(world != null && state == 1) {
			world.step();
			if(ballsLeft > 0){
				// The level ends when removed targets reach the count from setupWorld; a level
				// with no targets clears on its first update.
				if(bodies != null && blocksDestroyed == targetCount){
					SoundManager.getInstance().stop();
					SoundManager.getInstance().play(1);
					if(levelNumber<25){
						state = 7;
					}
					else{
						state = 4;
						// clearBodies nulls bodies and world, so the checks that follow in this
						// update skip their work.
						clearBodies();
					}
				}
				
				// Any body other than the ball that is below y 290, above 0 or off either side is
				// removed; only targets add to blocksDestroyed and score.
				if ((bodies != null) && (ball != null))
				{
					// targets that left the table count as knocked down
					bodyIndex = 0;
					while(bodyIndex < bodies.length){
						if(bodies[bodyIndex] != null && !bodies[bodyIndex].getShape().equals(ball.getShape())
							&& (bodies[bodyIndex].getPosition().pixelY() > 290 || bodies[bodyIndex].getPosition().pixelY() < 0
							|| bodies[bodyIndex].getPosition().pixelX() < 0 || bodies[bodyIndex].getPosition().pixelX() > MainCanvas.screenWidth)){
							if(bodies[bodyIndex] != null && bodies[bodyIndex].getShape().getMass() == 1 && bodies[bodyIndex].isDynamic()&& bodies[bodyIndex].isActive()
									&& (bodies[bodyIndex].getVertices().length == 4
											|| bodies[bodyIndex].getVertices().length == 5 || bodies[bodyIndex].getVertices().length == 6)){
								blocksDestroyed++;
								score++;
							}
							world.removeBody(bodies[bodyIndex]);
						}
						bodyIndex++;
					}
					
					// Shapes are told apart by vertex count. When a body's effect is already
					// showing, break ends the whole scan for this update, so later bodies are not
					// checked.
					PhysicsBody[] worldBodies = world.getBodies();
					for(int i = 0;i<worldBodies.length;i++){
						if(worldBodies[i] != null && Collision.collide(ball,worldBodies[i]) != null
								&& worldBodies[i].getVertices().length == 10){
							if(world.hitShown){
								break;
							}
							world.hitShown=true;
							SoundManager.getInstance().stop();
							SoundManager.getInstance().play(5);
						}
						if (worldBodies[i] != null && Collision.collide(ball,worldBodies[i]) != null
								&& worldBodies[i].getVertices().length == 4) {
							if(world.hitShown){
								break;
							}
							world.hitShown=true;
							SoundManager.getInstance().stop();
							SoundManager.getInstance().play(4);
						}
						if (worldBodies[i] != null && Collision.collide(ball,worldBodies[i]) != null
								&& worldBodies[i].getVertices().length == 5) {
							PhysicsBody burstBody = worldBodies[i];
							if(world.burstShown){
								break;
							}
							world.burstShown = true;
							world.burstSprite.setPosition(burstBody.getPosition().pixelX() - (world.burstSprite.getWidth())/2, 
									burstBody.getPosition().pixelY() - (world.burstSprite.getHeight())/2);
							SoundManager.getInstance().stop();
							SoundManager.getInstance().play(3);
							// hitting this body throws every target upwards
							for(int j=0;j<worldBodies.length;j++){
								if(worldBodies[j] != null
										&& (worldBodies[j].getVertices().length == 4 ||
											worldBodies[j].getVertices().length == 5 ||
											worldBodies[j].getVertices().length == 6)){
									// Each target gets an upward speed in proportion to its height
									// on screen; for example, y 200 gives -4000 pixels.
									worldBodies[j].setVelocity(FixedVector.fromPixels(0,-(worldBodies[j].getPosition().pixelY()*20)));
								}
							}
							// The burst body is counted here directly, because it is removed now
							// rather than by leaving the play area.
							blocksDestroyed++;
							world.removeBody(burstBody);
						}
						if (worldBodies[i] != null && Collision.collide(ball,worldBodies[i]) != null
								&& worldBodies[i].getVertices().length == 6) {
							PhysicsBody bonusBody = worldBodies[i];
							if(world.bonusShown){
								break;
							}
							world.bonusSprite.setPosition(bonusBody.getPosition().pixelX() - (world.bonusSprite.getWidth())/2, 
									bonusBody.getPosition().pixelY() - (world.bonusSprite.getHeight())/2);
							world.bonusShown = true;
							ballsLeft++;
							SoundManager.getInstance().stop();
							SoundManager.getInstance().play(4);
						}
					}
				}
			}
			
			// Winning the last level clears the world in this same update.
			if (launching && world != null) {
				// With the 20 ms sleep in every update, one animation tick spans at least 16 × 20
				// ms.
				if (frameCounter >= 15) {
					if (world.throwSprite.getFrame() == 8) {
						// put a fresh copy of the ball back at the start position
						PhysicsBody freshBall = new PhysicsBody(ball);
						world.removeBody(ball);
						world.addBody(freshBall);
						// setupWorld finds the ball again among the world's bodies and makes it
						// static; the new ball is then placed centred, 30 pixels above the bottom
						// edge.
						setupWorld(world);
						ball.setPosition(FixedVector.fromPixels(MainCanvas.screenWidth/2, MainCanvas.screenHeight-30));
						ball.setDynamic(false);
						ballsSaved = ballsLeft;
						world.throwSprite.setFrame(2);
						// The spare-ball sprite hides when the decrement leaves one ball.
						if(--ballsLeft == 1)
							world.setSpareBallShown(false);
						else
							world.setSpareBallShown(true);
						world.hitShown = false;
						world.bonusShown = false;
						world.burstShown = false;
						launching = false;
					}
					world.throwSprite.nextFrame();
					if(world.hitShown){
						// The hit sprite stays shown for about 100 animation ticks; the bonus and
						// burst sprites hide once their frame reaches 2.
						if(hitCounter >= 100){
							world.hitShown = false;
							hitCounter = 0;
						}else{
							hitCounter++;
						}
						world.hitSprite.nextFrame();
					}    
					if(world.bonusShown){
						if((world.bonusSprite.getFrame()>=2))
							world.bonusShown = false;
						world.bonusSprite.nextFrame();
					}
					if(world.burstShown){
						if((world.burstSprite.getFrame()>=2))
							world.burstShown = false;
						world.burstSprite.nextFrame();
					}
					frameCounter = 0;
				} else {
					frameCounter++;
				}
			}

			// Losing the last ball clears the world, so loadLevel must run again before play
			// resumes, as a retry does.
			if (ballsLeft <= 0) {
				SoundManager.getInstance().stop();
				SoundManager.getInstance().play(2);
				state = 5;
				clearBodies();
			}
				
			// aiming is dropped every update unless a launch is in progress.
			if (aiming && !launching) {
				aiming = false;
			}
		}
		
		try {
			Thread.yield();
			Thread.sleep(20);
			// An interrupted sleep skips this refresh.
			canvas.refresh();
		} catch (InterruptedException e) {
			
		}
	}
	
	private void clearBodies() {
		if (bodies != null) {
			for (int i = 0; i < bodies.length; i++) {
				if (bodies[i] != null) {
					world.removeBody(bodies[i]);
					bodies[i] = null;
				}
			}
		}
		// world becomes null, so paint in state 1 cannot run again until loadLevel rebuilds it.
		bodies = null;
		world = null;
		levelFile = null;
		ballFile = null;
	}
	
	  /**
	   * Checks whether the current score beats one of the stored high scores.
	   */
	  private void checkHighScore() {
		  // Once the store holds any entries, it needs at least five numeric ones; fewer throws
		  // ArrayIndexOutOfBoundsException, and text that is not a number throws
		  // NumberFormatException.
		  int[] scores = new int[5];
		  String[] scoreStrings;
		  canvas.scoreStore.open("CanKnockDownScore");
		  if((scoreStrings = canvas.scoreStore.readAll()).length > 0)
	        {
	            for(int j = 0; j < 5; j++)
	            {
	                scores[j] = Integer.parseInt(scoreStrings[j]);
	                // Beating any one of the first five entries sets the flag, and checking stops
	                // there.
	                if (score > scores[j])
	            	{
	            		MainCanvas.newHighScore = true;
	            		break;
	            	}
	            }
	        }
	    canvas.scoreStore.close();
	  }
}
