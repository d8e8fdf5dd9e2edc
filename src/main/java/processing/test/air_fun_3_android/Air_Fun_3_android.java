/*
 * Runs a touch game on a Processing sketch. Title, menu and play screens share one int screen
 * index, and each frame draw() runs the current screen and passes the index it returns to
 * changeState, which switches only to screens already built. The menu and play screens are built
 * on a background thread while the title screen counts frames, and loadedState records how far
 * that build has got. In play, planes spawn at the screen edges, the player drags a dashed path
 * from a plane to its target, and two planes coming too close end the round and may store a high
 * score. Sound comes from WAV assets decoded into sample arrays, which one thread mixes,
 * interpolates, filters and streams to the device; an FFT helper, a streamed media player and an
 * accelerometer reader sit beside them.
 */
package processing.test.air_fun_3_android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PVector;

public class Air_Fun_3_android extends PApplet {

	/**
	 * Shows the title image and a loading counter until the background build has finished and at
	 * least AFTER_LOADING frames have passed. Touch handlers ask for the menu, but changeState
	 * ignores that request until the menu exists.
	 */
	class TitleScreen implements GameState
	{
		final int AFTER_LOADING = 50; 
		int imgSize = 600; 
		int loadingCount = 0; 
		PImage mapTitle ; 
		
		TitleScreen()
		{
			mapTitle = loadImage("map-title2.png");
			// Caps the square image side at the smaller screen dimension, so on a 480x800 screen
			// the 600 default becomes 480.
			if(imgSize >width )
				imgSize = width; 
			if(imgSize >height )
				imgSize = height; 
		}

		public int run()
		{
			background(0xFFa862c6);
			
			imageMode(CENTER);
			image(mapTitle, width/2, height/2, imgSize, imgSize);
			fill(0);

			// Both conditions are needed: loadedState reaches planeState only after startScreen
			// has built every screen, and the count keeps the title up for at least 50 frames,
			// about 1.7 s at 30 fps.
			int 	nextState = menuState;
			if(loadedState >= planeState && loadingCount >= AFTER_LOADING)
			{
			}
			else
			{
				loadingCount ++; 
				nextState = titleState;
				text("Loading... "+loadingCount , width/2, height -20);
			}
			return nextState;
		}
		

		/**
		 * Drags keep the title; the sketch's mouseDragged does not forward drags while on the
		 * title screen in any case.
		 */
		public int onMouseDragged()
		{
			return titleState; 
		}

		public int onMousePressed()
		{
			return menuState;
		}

		public int onMouseReleased()
		{
			return menuState;
		}

		public int onMouseClicked()
		{
			return menuState; 
		}

	}


	//a plane flying towards its target
	class Particle
	{
		//size of the particle
		float size, targetSize;
		//position 
		PVector pos; 
		//state of the particle 
		//0 : launching stage
		//1 : selected, path being drawn
		//2 : flying state
		//10 : target reached
		int state; 
		//speed value
		float speed; 
		//sprite image 
		PImage sprite; 
		PImage targetSprite; 
		PImage targetNeon; 

		float angle;	
		//movement tracker
		PVector target, dir; 
		int side;
		
		float [] maxLineLength; 
		int drawLine; 
		float[] dashLine; 
		int lineCursor; 
		int lineStart; 

		int pulseMax; 
		int pulseCount; 
		int pulseIncr; 
		int [] pulseColor; 

		int startCountDown; 

		/**
		 * Places the plane at a random point on one of four edges, inset by margin plus half its
		 * size, then picks a target by game type. Random mode retries until the target is at least
		 * a quarter of the long screen side away and on a non-black map pixel. Transit mode takes
		 * a point on the opposite edge. Landing mode either flies to landingPos or starts at
		 * takeOffPos and flies to the spawn point.
		 */
		Particle(Plane plane,  PImage targetS, PImage targetN)
		{
			size = plane.size;
			targetSize = 32;
			float mrg = margin + size/2; 
			// side 0 is left, 1 top, 2 right and 3 bottom, matching getSidePos; random(0,4) cast
			// to int gives 0 to 3.
			side = (int) random(0,4);
			pos = getSidePos (side, mrg);
			
			float minDist = maxSize/4.0f;
			switch(mainGameType)
			{
			case gameTypeRandom:
				targetSprite = targetS; 
				int c ; 
				do
				{
					target = getRandomPos (mrg);
					// Masking with 0xFFFFFF drops the alpha byte so only the RGB value counts; a
					// pure black pixel gives 0 and forces another draw.
					c = map.get((int)target.x, (int)target.y)   & 0xFFFFFF ;
				}
				while(dist (pos.x, pos.y, target.x, target.y) < minDist || c == 0); //skip black pixels
				break; 
			case gameTypeTransit:
				targetSprite = targetS; 	   
				// (side+2)%4 turns left into right and top into bottom, so side 3 becomes 1;
				// displayPlane later uses the new side to rotate the target sprite.
				side = (side+2) % 4; 
				do
				{
					//target on the opposite side
					target = getSidePos (side, mrg);
				}
				while(dist (pos.x, pos.y, target.x, target.y) < minDist);
				break; 
				case gameTypeLanding:

				float choice = random(0, 2);
				// random(0,2) is above 1 about half the time, giving an even split between
				// arriving and departing planes.
				boolean fromLand = choice  > 1.;
				if(fromLand)	// Land mode airplane
				{
					// The target refers to the shared landingPos object itself. Particle never
					// modifies its target, so the shared point stays put.
					target =  landingPos;
					targetSprite = transp;
				} 
				else 	// Take off mode
				{
					target = pos;
					// get() returns a copy, so moving pos never shifts takeOffPos; the spawn point
					// chosen above becomes the target.
					pos =  takeOffPos.get();
					targetSprite = targetS;
				}
				break; 
			default: 

				break; 
			}

			state = 0;	
			speed = plane.speed;
			sprite =plane.shape;
			targetNeon = targetN; 
			angle = random (-PI, PI); 

			// Index 0 is the length of a drawn dash and index 1 the length of the gap after it;
			// drawLine says which of the two is laid next.
			maxLineLength = new float[2]; //2 lines : path, arrow
			maxLineLength[0] = 15; 
			maxLineLength[1] = 15; 
			drawLine = 0; 
			// Each segment takes four floats (start x, start y, end x, end y), so segment i sits
			// at i*4 to i*4+3; lineStart is the first segment still to follow and lineCursor is
			// one past the last finished one.
			dashLine = new float[805];
			lineCursor = 0; 

			pulseMax = 100;
			pulseCount = pulseMax; 
			pulseIncr = -10; 
			pulseColor = new int[3]; 
			pulseColor[0] = 0; 
			pulseColor[1] = 0; 
			pulseColor[2] = 0; 
			// idx is 0 or 1 and gets defaultColor; random(1,2) cast to int is always 1, so the
			// following channel gets a random level. For example, idx 1 sets channel 1 to
			// defaultColor and channel 2 to a random value.
			int idx = (int)random(0, 2) ; 
			pulseColor[idx] = defaultColor;  
			idx += (int)random(1, 2);
			pulseColor[idx % 3] = (int)random(0, 255);     
			// 240 frames of circling before the plane leaves, eight seconds at 30 fps.
			startCountDown = 240; 
		}

		public  PVector  getRandomPos(float mrg)
		{
			return new PVector (random(mrg, width-mrg), random(mrg, height-mrg));
		}

		public  PVector  getSidePos(int side, float mrg)
		{
			PVector vec; 
			switch(side)
			{
			case 0: 
				vec = new PVector (mrg, random(mrg, height-mrg)); 
				break;   
			case 1: 
				vec =  new PVector (random(mrg, width-mrg), mrg); 
				break;
			case 2: 
				vec = new PVector (width-mrg, random(mrg, height-mrg)); 
				break; 
			default: 
				vec =   new PVector (random(mrg, width-mrg), height-mrg); 
				break;
			}
			return vec; 
		}



		public int run()	// Method to display
		{
			update();
			displayPath(); 
			return state; 
		}

		/**
		 * State 0 turns in place by 0.05 rad per frame until the countdown ends, then heads off
		 * along its current heading. States 1 and 2 steer toward the first path point that is
		 * farther than half the plane size, turn at most 0.1 rad per frame toward the direction of
		 * travel and bounce off the screen edges. They switch to 10 once the plane is within half
		 * the target size of the target.
		 */
		public void update()  // Method to update position
		{
			switch(state)
			{
			case 0:
				angle +=  0.05f;  
				if(angle > PI) 
					angle-=  TWO_PI; 
				startCountDown --; 

				if(startCountDown < 0)
				{
					// Angle 0 points up: sin gives x and -cos gives y, so angle HALF_PI heads
					// right as (1, 0) before scaling by speed.
					dir = new PVector(sin(angle), -cos(angle));
					dir.mult(speed);
					state = 2;
				}
				break;
			case 1: // hit by hand
			case 2:

				boolean changeDir = false;
				// Walks path end points from lineStart. Points already within half a plane size
				// count as reached and are skipped, and lineStart stops on the first point still
				// ahead.
				for(int i = lineStart; i< lineCursor ; i ++)	//line based navigation. 
				{
					if(dist (pos.x,  pos.y, dashLine[i*4+2],  dashLine[i*4+3]) > size/2)
					{
						lineStart = i; 
						changeDir = true; 
						break;
					}
				}
				if(changeDir)
				{
					dir = new PVector(dashLine[lineStart*4+2] - pos.x, dashLine[lineStart*4+3] - pos.y);
					dir.normalize();
					dir.mult(speed);
				}
				else 
				{
					// When every remaining point has been reached and lineStart sits on the last
					// segment, stepping it to lineCursor empties the path for both following and
					// drawing; the plane then keeps its last dir.
					if(lineStart == lineCursor -1)
						lineStart ++; 
				}


				//test when dir is available
				if(dir!=null) 
				{  
					// Bounce: a velocity component flips once the position has left the screen, so
					// x = width+1 reverses dir.x.
					if (pos.x>width || pos.x<0) dir=new PVector(-dir.x,dir.y);  
					if (pos.y>height || pos.y<0) dir=new PVector(dir.x,-dir.y);  

					pos.add(dir);
					// The sprite's nose lies at angle - HALF_PI in atan2 terms, so adding HALF_PI
					// lines the two up; the difference is wrapped into -PI..PI so the plane turns
					// the short way round.
					float deltaAngle = atan2(dir.y, dir.x) - angle + HALF_PI;
					if(deltaAngle > PI)
						deltaAngle -= TWO_PI;
					if(deltaAngle < -PI)
						deltaAngle += TWO_PI;
					// The turn rate is capped at 0.1 rad per frame; any smaller difference is
					// closed in a single frame.
					if(deltaAngle > 0.1f)
						angle += 0.1f;
					else if(deltaAngle < -0.1f)
						angle -= 0.1f;
					else
						angle += deltaAngle;
				}
				// The target counts as reached within 16 px, half of the 32 px targetSize.
				if(dist(pos.x, pos.y, target.x, target.y) < targetSize/2)	
				{
					state = 10; //target reached
				}
				break; 
			}
		}


		/**
		 * Draws only the segments not yet followed, from lineStart on; the path being drawn (state
		 * 1) is opaque and other paths use alpha 100.
		 */
		public void displayPath()
		{
			if(state == 1) 
			{
				strokeWeight(3);  
				stroke(defaultColor); 
			} 
			else 
			{
				strokeWeight(3);  
				stroke(defaultColor, 100);
			}
			for(int i = lineStart; i< lineCursor ; i ++)	//line based navigation.  
			{
				line(dashLine[i*4], dashLine[i*4+1], dashLine[i*4+2], dashLine[i*4+3]); 
			}
		}

		/**
		 * Picks a tint by state, draws the target sprite turned by side quarter-turns and the
		 * plane turned by angle, and adds the pulsing ring on the target while the path is being
		 * drawn. pulseCount bounces between 0 and pulseMax in steps of pulseIncr, so the alpha
		 * 255-100+pulseCount swings between 155 and 255.
		 */
		public void displayPlane()
		{
			if(state == 0) 
			{
				tint(pulseColor[0], pulseColor[1], pulseColor[2], 255 - pulseMax  + pulseCount  );  
				pulseCount += pulseIncr ;
				if(pulseCount > pulseMax)
				{
					pulseCount = pulseMax; 
					pulseIncr = -pulseIncr; 
				} 
				else if(pulseCount < 0)
				{
					pulseCount = 0; 
					pulseIncr = -pulseIncr; 
				}
			} 
			else if(state == 1) //hit 
			{
				tint(pulseColor[0], pulseColor[1], pulseColor[2], 255 );
			}
			else
			{
				tint(defaultColor, 255 );
			}


			// Sprites are centred on the given point because ParticleSystem.run sets
			// imageMode(CENTER) before any plane is displayed.
			pushMatrix();
				translate(target.x,target.y); 
				rotate(side*HALF_PI); 
				image(targetSprite, 0, 0);
			popMatrix();
			pushMatrix();
				translate(pos.x,pos.y); 
				rotate(angle); 
				image(sprite, 0, 0);  
			popMatrix();  

			if(state == 1) 
			{
				tint(pulseColor[0], pulseColor[1], pulseColor[2], 255-pulseMax+pulseCount  ); 
				pulseCount += pulseIncr ;
				if(pulseCount > pulseMax)
				{
					pulseCount = pulseMax; 
					pulseIncr = -pulseIncr; 
				} 
				else if(pulseCount < 0)
				{
					pulseCount = 0; 
					pulseIncr = -pulseIncr; 
				}
				image(targetNeon, target.x, target.y);  //led ring. 
			}
			noTint(); 
		}

		
		/**
		 * Yellow pulsing ring on the plane itself. It advances the same pulseCount as
		 * displayPlane, so in a frame where both run, the pulse can move faster.
		 */
		public void displayRadarAlert()
		{
			tint(255, 255, 0, 255-pulseMax+pulseCount );  
			pulseCount += pulseIncr ;
			if(pulseCount > pulseMax)
			{
				pulseCount = pulseMax; 
				pulseIncr = -pulseIncr; 
			} 
			else if(pulseCount < 0)
			{
				pulseCount = 0; 
				pulseIncr = -pulseIncr; 
			}
			image(targetNeon, pos.x, pos.y);  //led ring. 
		}
		
		
		/**
		 * Red version of the same ring, drawn for both planes of a collision on every frame after
		 * the crash.
		 */
		public void displayCrashed()
		{
			tint(255, 0, 0, 255-pulseMax+pulseCount );  
			pulseCount += pulseIncr ;
			if(pulseCount > pulseMax)
			{
				pulseCount = pulseMax; 
				pulseIncr = -pulseIncr; 
			} 
			else if(pulseCount < 0)
			{
				pulseCount = 0; 
				pulseIncr = -pulseIncr; 
			}
			image(targetNeon, pos.x, pos.y);  //led ring. 
		}

		//to detect if the particle is hit. If yes, reinitialize the line.
		public  boolean isHit() 
		{
			// A touch within one full plane size of the centre (not half) selects the plane,
			// switches it to state 1 and starts a fresh path at its position, dropping the old
			// one.
			boolean hit = false; 
			if(dist(pos.x, pos.y, mouseX, mouseY) < size)
			{
				state = 1; 
				hit = true; 
				lineCursor = 0;
				lineStart = 0;  
				drawLine = 0; 
				dashLine[lineCursor *4] = pos.x; 
				dashLine[lineCursor *4 +1] = pos.y;
			}
			return hit; 
		}

		//extend the dashed line from its last point to the mouse.
		//returns false when the target is reached or the line is too long.
		public  boolean drag()
		{
			boolean targetReached = false; 
			// Snapping uses the full targetSize of 32 px, twice the radius at which update treats
			// the target as reached.
			if (dist(mouseX, mouseY, target.x, target.y) < targetSize)
			targetReached  = true;

			if(lineCursor <= 500)
			{
				float xs,ys; 
				// The next piece starts where the last one ended. For a dash that is the stored
				// start of the current segment; for a gap it is the end point of the previous
				// segment, at lineCursor*4-2 and lineCursor*4-1.
				if(drawLine == 0)
				{
					xs = dashLine[lineCursor  * 4 ]; 
					ys = dashLine[lineCursor  * 4 +1];
				}
				else
				{
					xs = dashLine[lineCursor  * 4 -2 ]; 
					ys = dashLine[lineCursor  * 4 -1];
				}
				float xt = mouseX; 

				float yt = mouseY; 

				if(targetReached )
				{
					xt = target.x; 
					yt = target.y; 
				}
				else
				{
					// Free points are kept one plane size inside the screen edges.
					if(xt > width-size)		xt = width-size; 
					else if(xt < size)			xt = size; 
					if(yt > height-size)		yt = height-size; 
					else if(yt < size)			yt = size; 
				}

				// Unit step toward the touch point; only whole dash or gap lengths are laid, so a
				// leftover under 15 px waits for the next drag event.
				float dst = dist(xs, ys, xt, yt); 
				float ddrawX = (xt-xs) / dst; 
				float ddrawY = (yt-ys) / dst;
				float xd = xs; 
				float yd = ys; 

				// For example, from (0,0) to (50,0) with both lengths 15: a dash ends at 15
				// (lineCursor becomes 1), the gap puts the next start at 30, a dash ends at 45
				// (lineCursor 2), and the remaining 5 px is left for later.
				while(dst > maxLineLength[drawLine] )
				{
					float len = maxLineLength[drawLine];   
					float dx = xd + ddrawX * len; 
					float dy = yd + ddrawY * len;
					if(drawLine == 0)
					{
						dashLine[lineCursor  *4+2] = dx; 
						dashLine[lineCursor  *4+3] = dy;
						lineCursor ++;
					}
					else
					{
						dashLine[lineCursor *4] = dx; 
						dashLine[lineCursor  *4+1] = dy; 
					}

					drawLine = 1-drawLine; 
					xd = dx;
					yd = dy; 
					dst -= len;  
					// Returning false makes ParticleSystem.onMouseDragged call onMouseReleased,
					// which sets the plane flying on the path laid so far.
					if(lineCursor > 200) return false; //don't overload
				}
				if(targetReached)
				{
					// Closing piece: an open dash is ended on the target, while an open gap gets a
					// zero-length segment on the target, so the path's last end point is the
					// target.
					if(drawLine == 0)
					{
						dashLine[lineCursor  *4+2] = xt; 
						dashLine[lineCursor  *4+3] = yt;
					}
					else
					{
						dashLine[lineCursor *4] = xt; 
						dashLine[lineCursor  *4+1] = yt;
						dashLine[lineCursor  *4+2] = xt; 
						dashLine[lineCursor  *4+3] = yt; 
					}
					lineCursor ++;
					return false; 
				}

				return true;
			}
			else
			{
				return false; 
			}
		}

		//cleaning when letting go. 
		public  void onMouseRelease()
		{
			// Only a plane whose path is being drawn (state 1) starts flying; a circling or
			// already flying plane keeps its state.
			if(state == 1)
				state = 2; 
		}

		public int getState()
		{
			return state;
		}

		public float getSize()
		{
			return size;
		}  

		public PVector getPosition()
		{
			// Returns a copy, so callers can't move the plane through it.
			return pos.get(); 
		}  

	}

	/**
	 * Model data: the size in pixels used for hits and collisions, the sprite, and the speed in
	 * pixels per frame.
	 */
	class Plane
	{
		int size;
		PImage shape;
		String fileName;
		float speed;

		Plane (int sz, String name, float spd)
		{
			size = sz; 
			fileName = name; 
			speed = spd; 
			shape = loadImage(name);
		}
	}

	/**
	 * Particle System
	 *
	 */
	class ParticleSystem implements GameState
	{
		/**
		 * Number of planes that reached their target this round; it also sets the spawn limit and
		 * which plane models may appear.
		 */
		int score; 

		ArrayList<PImage> targetSprite = new ArrayList<PImage>(); 
		/**
		 * Makes the next run() reset the round; it starts true, and the crash branches of the
		 * mouse handlers set it again.
		 */
		boolean needRestart = true; 
		ArrayList<PVector> targets = new ArrayList<PVector>(); 
		ArrayList<Plane> planeModels = new ArrayList<Plane>();
		PImage targetNeon; 


		//active planes
		ArrayList<Particle> particles;	
		//selected particle
		Particle selected; 

		/**
		 * Frames left until the next spawn is allowed; minWait and maxWait bound the random reload
		 * and shrink by factor after each spawn.
		 */
		int countDown; 
		float minWait; 
		float maxWait; 

		boolean isCrashed; 
		float factor; 
		AudioPlayer crashSound; 
		AudioPlayer radarAlertSound; 
		boolean isRadarAlertRunning; 

		ParticleSystem()
		{
			// Speeds scale with screen density: doubleDensity 2 gives density about 1.67, so the
			// first model moves about 1.67 px per frame.
			float density = doubleDensity/1.2f;
			planeModels.add(new Plane (25*doubleDensity, "plane-B777-"+doubleDensity+".png", 1*density)); //B777 
			planeModels.add(new Plane (30*doubleDensity, "plane-A380-"+doubleDensity+".png", 0.7f*density)); 
			planeModels.add(new Plane (25*doubleDensity, "plane-concorde-"+doubleDensity+".png", 2.1f*density)); //concorde 
			planeModels.add(new Plane (23*doubleDensity, "plane-F50-"+doubleDensity+".png", 0.5f*density)); //fokker 50

			// Indexed by game type, so targetSprite.get(mainGameType) picks the sprite; transit
			// and landing share one image.
			targetSprite.add(loadImage("target0-"+doubleDensity+".png")); //random mode
			targetSprite.add(loadImage("target1-"+doubleDensity+".png")); //transit mode
			targetSprite.add(loadImage("target1-"+doubleDensity+".png")); //landing mode
			targetNeon = loadImage("target-neon-"+doubleDensity+".png"); //led ring.
			
			// These sketch-wide images and positions are set here, on the thread started by setup,
			// and are read later by Particle and run().
			airport= loadImage("airport-track-"+doubleDensity+".png");   
			transp= loadImage("transp.png");   
			
			isCrashed = false; 
			factor = .99f;
			
			// Each loadFile registers the player with the mixing thread; it stays silent until
			// play().
			crashSound = maxim.loadFile("crash.wav");
			crashSound.setLooping(false);
			radarAlertSound = maxim.loadFile("alarm.wav");
			radarAlertSound.setLooping(true);
			radarAlertSound.cue(0); 
			
			map = loadImage("map-01.png"); 
			
			// Screens whose short side is under 700 px put the airport near the top-left corner,
			// turned a quarter turn; larger screens use fixed coordinates with no rotation. The
			// take-off and landing points sit 30 px either side of the airport centre in both
			// cases.
			if(minSize < 700)
			{
			  airportPos = new PVector(100, 130);
			  landingPos =  new  PVector(100, 160);
			  takeOffPos =  new  PVector(100, 100);
			  airportRot = HALF_PI;
			}
			else
			{
			  airportPos = new PVector(570, 370);
			  landingPos =  new  PVector(600, 370);
			  takeOffPos =  new  PVector(540, 370);
			  airportRot = 0; 
			}
			
		}



		public void stopAllSounds()
		{
		  // The has* flags are set only after startMusic has loaded each sound on its own thread,
		  // so these guards skip sounds that may not exist yet.
		  if (hasAtcSounds) {
		    for(int i = 0; i < nbAtcSounds; i++)
		    {
		      atcSounds[i].stop();
		    }
		  }
		  if (hasLandingSound) {
		    landingSound.stop();
		  }
		  radarAlertSound.stop();
		}



		/**
		 * Draws one play frame: reset if needed, then the map and the optional airport. Unless
		 * crashed, it spawns and moves planes, then checks each pair of planes past the circling
		 * stage for a crash or a near miss, draws each plane and prints the scores. It always
		 * returns planeState, so the round is left only through the mouse handlers.
		 */
		public int run()
		{
			if(needRestart) 
			{ 
				reStart();
			}
			textFont(font, 9*doubleDensity );

			imageMode(CORNER);
			image(map, 0, 0);
			imageMode(CENTER);

			if(mainGameType == gameTypeLanding) {
			  pushMatrix();
			  translate(airportPos.x, airportPos.y); 
			  if(airportRot != 0) {
			    rotate(airportRot);
			  }
			  image(airport, 0, 0);
			  popMatrix(); 
			}
			
			//spawn and move planes while not crashed
			if(! isCrashed)
			{
				countDown --;
				// Up to score/10+4 planes fly at once, capped at 10: score 0 allows 4, score 25
				// allows 6, and score 60 or more allows 10.
				int max = score / 10 +4; 
				if(max > 10) max = 10; 
				if(countDown <= 0 && particles.size() < max )
				{
					addParticle(); 
				}

				// Iterates backward so remove(i) doesn't skip the plane that follows.
				for(int i = particles.size()-1 ; i >=0 ; i --) 
				{
					Particle p = particles.get(i); 
					if(p.run() == 10)
					{
						particles.remove(i);
						// Each arrival halves the wait before the next spawn.
						countDown /=2; 
						score ++; 
					}
				}
			}

			boolean radAlrt = false; 

			for(int i = 0; i < particles.size() ; i ++ )
			{
				Particle p1 = particles.get(i); 
				// Planes still circling (state 0) are skipped and can't collide.
				if(p1.getState() > 0)
				{
					PVector pos1 = p1.getPosition(); 
					float m1 = pos1.mag();
					
					for(int j = i+1; j < particles.size() ; j ++ )
					{
						Particle p2 = particles.get(j); 
						if(p2.getState() > 0)
						{ //quick rejection
							PVector pos2 = p2.getPosition(); 
							// pos.mag() is the distance from the origin. If p2 is farther out than
							// p1 by more than their summed sizes, the triangle inequality says
							// they are farther apart than that, so the exact check is skipped.
							if(pos2.mag() - m1 > p1.getSize() + p2.getSize())
							{
								continue; 
							}
							
							float d = dist(pos1.x, pos1.y, pos2.x, pos2.y);
							// A crash happens when centres are closer than the mean of the two
							// sizes, so two size-50 planes crash under 50 px. From there up to two
							// thirds of the summed sizes (about 66.7 px) is a near miss.
							if( d < (p1.getSize() + p2.getSize()) / 2 )
							{
								p1.displayCrashed();
								p2.displayCrashed();
								// Sounds fire only on the first crash frame. isCrashed stops
								// spawning and movement, but this loop still runs every frame and
								// keeps redrawing the red rings.
								if(!isCrashed)
								{
				       				stopAllSounds();
									crashSound.cue(0); 
				  					crashSound.play(); 
								}
								isCrashed = true; 
								// The scores file holds one entry per game type; if the file is
								// missing, three zero entries are made before this type's slot is
								// overwritten.
								if(score > highScore)
								{
									String sc[] = loadStrings("scores.txt"); 
									if(sc ==null) sc = new String[]{"0", "0", "0"}; 
									sc[mainGameType] = str(score);
									saveStrings("scores.txt", sc);
								}
								// Leaves only the inner loop, so p1 is still drawn and later pairs
								// are still checked.
								break; //exit the inner loop
							}
							else if(d < (p1.getSize() + p2.getSize()) *2/3
							 && ! isCrashed) 
							{
								p1.displayRadarAlert();
								p2.displayRadarAlert(); 
								radAlrt  = true; 
								// The looping alarm starts once and is stopped below on the first
								// frame with no near miss.
								if(!isRadarAlertRunning)
								{
									radarAlertSound.play();
									isRadarAlertRunning = true;
								}
							}
						}
					}
				}	  		
				p1.displayPlane(); 	 
			}

			if(isRadarAlertRunning && !radAlrt)
			{
				radarAlertSound.stop(); 
				isRadarAlertRunning = false; 
			}

			fill(0xFFFFFFFF);
			textAlign(LEFT, CENTER);
			text("Score: "+score, 20,10); 
			text("HighScore: "+highScore, width/2, 10); 
			return planeState;
		}

		/**
		 * Plays a random radio clip, picks a model by score-gated odds and schedules the next
		 * spawn. z runs 0..119. With score over 15, z<10 picks index 3; otherwise, with score over
		 * 10, z<25 picks index 2; with score over 5, z<50 picks index 1; anything else picks index
		 * 0. At score 8, index 1 therefore comes up 50 times in 120.
		 */
		public void addParticle()
		{
			if(hasAtcSounds){
				int i = (int)random(0, nbAtcSounds);
				atcSounds[i].cue(0); 
				atcSounds[i].play(); 
			}	

			Plane pl; 
			int z = (int)random(0, 120); //the higher the score, the more plane models are used
			if(z < 10 && score > 15) {pl = planeModels.get(3);} //fokker 50
			else if(z < 25 && score >10) {pl = planeModels.get(2);} //concorde
			else if(z < 50 && score > 5) {pl = planeModels.get(1);} //a380
			else	{pl = planeModels.get(0);} //B777
			Particle p = new Particle(pl, targetSprite.get(mainGameType), targetNeon);
			particles.add(p);  
			countDown = (int)random(minWait, maxWait);   
			// factor 0.99 shrinks both bounds by 1% per spawn, so after 100 spawns they are about
			// 37% of the starting 100..300 frames.
			minWait *= factor;
			maxWait *= factor;

		}

		public void reStart()
		{
			// Reads this game type's high score and resets the round. particles is only created
			// here, so run() must call this before the list is first used.
			String scores [] = loadStrings("scores.txt"); 
			if(scores != null)  
				highScore = parseInt(scores[mainGameType]);
			isCrashed = false;
			isRadarAlertRunning = false; 
			particles = new ArrayList<Particle>();
			countDown = 60; 
			selected = null;
			score = 0;
			minWait = 100;
			maxWait = 300;
			needRestart = false; 

		}


		public int onMousePressed()
		{
			// While playing, selects the first plane under the touch in list order; isHit changes
			// the state of that plane only. After a crash, any press returns to the menu and arms
			// a restart.
			if(! isCrashed)
			{
				for(int i = 0; i < particles.size() ; i ++ )
				{
					Particle p = particles.get(i); 
					if(p.isHit() )
					{
						selected = p;
						break; 
					}
				}
				return planeState; 
			}
			else
			{
				needRestart = true; 
				return menuState;  
			}
		}

		public int onMouseDragged()
		{
			if(isCrashed)
				return planeState;
			else if(selected == null)
				return planeState; 
			else
			{
				// Also ends the drag once the path is too long, not only when the target is
				// reached.
				if(!selected.drag())			//drag returns false when the target is reached. 
				{
					onMouseReleased(); 
				}
				return planeState;
			}
		}

		public int onMouseReleased()
		{
			if(isCrashed)
			{
				needRestart = true;
				return menuState;  
			}
			else
			{
				// Releasing hands the path over for flying and clears the selection, so later
				// drags do nothing until a new plane is hit.
				if(selected != null)
					selected.onMouseRelease();
				selected = null;
				return planeState;
			}
		}

		public int onMouseClicked()
		{
			if(isCrashed)
			{
				needRestart = true; 
				return menuState; 
			}
			else
			{
				return planeState; 
			}
		}
	}


	/**
	 * A button whose hit test checks only the vertical position: a touch anywhere in its row picks
	 * it, and checkMouse sets mainGameType as a side effect.
	 */
	class MenuButton
	{
		String label; 
		PVector pos; 
		int gameState; 
		int gameType; 
		MenuButton(PVector aPos, String aLabel, int aGameState, int aGameType )
		{
			label = aLabel; 
			pos = aPos; 
			gameState = aGameState; 
			gameType = aGameType; 
		}

		public void display()
		{
			fill(186, 222, 202);
			stroke(186, 222, 202);
			// pos is the centre of the button because MenuScreen.run sets rectMode(CENTER) and
			// textAlign(CENTER, CENTER) before drawing.
			rect(pos.x, pos.y, buttonWidth, buttonHeight, buttonCorner);
			fill(0xffffffff);
			text(label,pos.x, pos.y);
		}

		public int checkMouse()
		{
			int nextState = menuState; 
			if(mouseY > pos.y - buttonHeight /2 && mouseY <  pos.y + buttonHeight /2 )
			{
				nextState = gameState; 
				mainGameType = gameType; 
			}
			return nextState; 
		}

	}

	/**
	 * Builds four stacked buttons and ignores touches until run() has brought countDown below
	 * zero, that is after at least 11 menu frames, counted both when the menu first appears and
	 * after each button choice.
	 */
	class MenuScreen implements GameState
	{
		ArrayList<MenuButton> buttons = new ArrayList<MenuButton>(); 
		int countDown = 10; 
		PImage bgMenu ; 
		PFont menuFont ;

		MenuScreen()
		{

			bgMenu = loadImage("bg-menu.jpg"); 
			menuFont = createFont("Orbitron Black.ttf", 13*doubleDensity, true);
			int minButtonWidth = 150 * doubleDensity; 
			buttonWidth = width / 2;  //half screen
		if(buttonWidth < minButtonWidth) buttonWidth = minButtonWidth; 
			buttonHeight = 32 * doubleDensity;
			buttonCorner = 4 * doubleDensity; 
			int margin = 5 * doubleDensity; 		//big margin
			// Centres three button pitches vertically, and the quit button sits below them. For
			// height 800 and doubleDensity 2: buttonHeight 64, margin 10, vpos = (800-222)/2 =
			// 289.
			int vpos = (height - (3 * (buttonHeight + margin)) ) /2;

			buttons.add(new MenuButton( new PVector(width/2, vpos) , "AIR RANDOM FUN", planeState, gameTypeRandom )); 
			vpos += buttonHeight + margin; 
			buttons.add(new MenuButton( new PVector(width/2, vpos) , "AIR TRANSIT FUN", planeState,  gameTypeTransit )); 
			vpos += buttonHeight + margin; 
			buttons.add(new MenuButton( new PVector(width/2, vpos) , "AIR LANDING FUN", planeState, gameTypeLanding )); 
			vpos += buttonHeight + margin; 
			// State -1 makes changeState exit the app.
			buttons.add(new MenuButton( new PVector(width/2, vpos) , "QUIT", -1, 0)); 

		}

		public int run()
		{
			textFont(menuFont, 13*doubleDensity  );

			textAlign(CENTER, CENTER);
			imageMode(CORNER);
			image(bgMenu, 0, 0);
			rectMode(CENTER); 
			for(final MenuButton button : buttons)
			{
				button.display(); 
			}
			countDown --; 
			return menuState;
		}


		public int onMouseDragged()
		{
			return menuState;
		}

		/**
		 * Pressed, released and clicked share this logic. Whichever fires first after the guard
		 * picks the button and resets countDown, so the rest of the same touch is ignored.
		 */
		public int onMousePressed()
		{
			if(countDown < 0)
			{
				for( final MenuButton button : buttons)
				{
					int n = button.checkMouse(); 
					if(n != menuState)
					{
						countDown = 10; 
						return n; 
					}
				}
			}
			return menuState;
		}

		public int onMouseReleased()
		{
			if(countDown < 0)
			{
				for( final MenuButton button : buttons)
				{
					int n = button.checkMouse(); 
					if(n != menuState)
					{
						countDown = 10; 
						return n; 
					}
				}
			}
			return menuState;
		}

		public int onMouseClicked()
		{
			if(countDown < 0)
			{
				for( final MenuButton button : buttons)
				{
					int n = button.checkMouse(); 
					if(n != menuState)
					{
						countDown = 10; 
						return n; 
					}
				}
			}
			return menuState;
		}

	}



/**
    Audio analysis based on Fast Fourier Transform.
*/
 
		 
		 public class FFT{

		 	/**
		 	 * Full-length real and imaginary spectra from the last process call, mirrored into the
		 	 * upper half.
		 	 */
		 	protected float [] fftReal;
			protected float [] fftImag;
			private float [] powers;
		 	private float [] dataCopy = null;
		
			private int numFeatures;
		
		 	private float [][] features = new float[2][];
		
		 	// constructor
		
		 	public FFT(){
		 	}
		
		 	// normal fft
		
		 	/**
		 	 Process an array of floats and return its power spectrum
		
		 	 @param data the float array
		 	 @param direction true for forward fft, false for inverse fft */
		
		 	public float [] process(float [] data, boolean direction){

		 		// powers is sized from the first call's data length and reused on every later
		 		// call.
		 		if (powers == null){
		 			powers = new float[data.length/2];
		 		}
		
		 		if (dataCopy == null || dataCopy.length != data.length){ // only instantiate if necessary, otherwise reuse
		 			dataCopy = new float[data.length];
		 		}
		
		 		// The transform runs in place, so the caller's array is copied first and left as
		 		// it was.
		 		System.arraycopy(data, 0, dataCopy, 0, data.length);
		
		 		fft(dataCopy, dataCopy.length, direction);
		
		 		numFeatures = dataCopy.length;
		
		 		fftReal = calculateReal(dataCopy, dataCopy.length);
		 		fftImag = calculateImaginary(dataCopy, dataCopy.length);
		
		 		features[0] = fftReal;
		 		features[1] = fftImag;

		 		return specToPowers(fftReal, fftImag, powers);
		 	}

		 	/** here the fft real and imaginary floats are converted back to powers
		 	    ranging from 0 to 1 that can be further averaged over time and
		 	    grouped into frequency bands. */
		    
		 	public float[ ] specToPowers(float[] real, float[] imag, float [] powers)
		 	{
		 		// the frequency bins are at equally spaced freq. intervals from 0hz
		 		// to Nyquist rate (Nyquist = 1/2 Fs, so for 44.1kHz, Nyquist = 22050)
		 		// example: for 1024-point fft,
		 		// freq =(array index)*44100/1024 for the 512 freq. bins
		
		 		for (int i=0; i < powers.length; i++)
		 		{
		 			// Per bin: magnitude/10, then 20*log10 of that as decibels, then
		 			// (dB+100)*0.005 maps -100..100 dB onto 0..1. Magnitude 10 gives 1, 0 dB, and
		 			// 0.5; a zero bin gives negative infinity.
		 			float re = real[i];
		 			float im = imag[i];
		 			powers[i] = re * re + im * im; // magnitudes
		 			powers[i] = (float)Math.sqrt(powers[i])/10.0f;
		
		 			double pow = powers[i];
		 			powers[i] = (float)(10.0f * Math.log10(pow*pow));
		
		 			// normalize the 0 - 100 range to to 0.0 - 1.0 range
		 			powers[i] = (powers[i] + 100.0f) * 0.005f;
		 		}
		
		 		return powers;
		 	}
		
		 	/**
		 	 @param samplingFrequency the sampling frequency
		 	 @param blockSize the block size for the fft
		 	 @param binNumber the bin number
		 	 @returns the centre frequency of the bin in Hz */
		
		 	public float binFrequency(float samplingFrequency, int blockSize, float binNumber){
		 		// For example, bin 10 of a 1024-point block at 44100 Hz is about 430.7 Hz.
		 		return binNumber * samplingFrequency / blockSize;
		 	}

		 	/**
		 	 @param samplingFrequency the sampling frequency
		 	 @param blockSize the block size for the fft
		 	 @param freq a frequency in Hz
		 	 @returns the bin number. N.B. non-integer values are possible */
		
		 	public float binNumber(float samplingFrequency, int blockSize, float freq){
		 		// Inverse of binFrequency: 430.7 Hz in a 1024-point block at 44100 Hz gives bin
		 		// 10.
		 		return blockSize * freq/samplingFrequency;
		 	}
		
		 	/**
		 	 @param samplingFrequency the sampling frequency
		 	 @returns the Nyquist frequency */
		
		 	public float nyquist(float samplingFrequency){
		 		return samplingFrequency / 2.0f;
		 	}
		
		 	/**
		 	 Calculate the real parts from the result of normal fft.
		
		 	 @param spectrum the array from the fft
		 	 @param length length of the array
		 	 @returns an array with the real parts */
		
		 	protected float [] calculateReal(float [] spectrum, int length){
		
		 		float [] real = new float[length];
		
		 		// Unpacks the packed real-FFT layout: data[0] holds the DC real part, data[1] the
		 		// Nyquist real part, and bin i sits at 2i and 2i+1. Real parts are mirrored into
		 		// the upper half because a real signal's spectrum is conjugate-symmetric.
		 		real[0] = spectrum[0];
		 		real[real.length/2] = spectrum[1];
		
		 		// symmetrical - these are the higher frequencies
		 		for (int i=1, j=real.length-1; i<j; i++, j--){
		 			real[j] = real[i] = spectrum[i*2];
		 		}
		
		 		return real;
		 	}
		
		 	/**
		 	 Calculate the imaginary parts from the result of normal fft
		
		 	 @param spectrum the array from the fft
		 	 @param length length of the array
		 	 @returns an array with the imaginary parts */
		
		 	protected float [] calculateImaginary(float [] spectrum, int length){
		
		 		float [] imag = new float[length];
		
		 		// symmetrical - these are the higher frequencies
		 		for (int i=1, j=imag.length-1; i<j; i++, j--){
		 			// Imaginary parts are mirrored with the sign flipped; the DC and Nyquist bins
		 			// stay zero.
		 			imag[i] = -(imag[j] = spectrum[i*2+1]);
		 		}
		
		 		return imag;
		 	}
		
		 	/**
		 	   Real input FFT. The positive-frequency half of the spectrum is returned
		 	   in place as interleaved real/imaginary pairs, with the real part at
		 	   the Nyquist frequency stored in data[1]. */
		
		 	protected void fft(float data[], int n, boolean isign){
		
		 		int i, i1, i2, i3, i4, np3;
		
		 		float c1=0.5f, c2, h1r, h1i, h2r, h2i;
		 		double data1, data2;
		 		double theta, wpr, wpi, wr, wi, wtemp;
		
		 		// Forward: runs an n/2-point complex FFT on the samples taken as interleaved
		 		// pairs, then the loop below untangles the two interleaved halves into the real
		 		// spectrum. Inverse undoes the untangling first and calls four1 last.
		 		theta = PI / (n>>1);
		
		 		if (isign){
		 			c2 = -0.5f;
		 			four1(data, n>>1, true);
		 		} else {
		 			c2 = 0.5f;
		 			theta = -theta;
		 		}
		 		// The twiddle factor exp(i*theta) advances by trigonometric recurrence; wpr =
		 		// -2sin^2(theta/2) equals cos(theta)-1, which keeps rounding error small.
		 		wtemp = Math.sin(0.5f * theta);
		 		wpr = -2.0f * wtemp * wtemp;
		 		wpi = Math.sin(theta);
		 		wr = 1.0 + wpr;
		 		wi = wpi;
		 		// With one-based indices, i3 = n+3-i2 pairs each bin with its mirror from the top
		 		// of the spectrum.
		 		np3 = n + 3;  
		
		 		// Only the first quarter of the array is looped, because each pass writes both a
		 		// bin and its mirror.
		 		int imax = n>>2;
		
		 		for(i = 2; i <= imax; i++){
		 			i1 = i + i - 1;
		 			i2 = i1 + 1;
		 			i3 = np3 - i2;
		 			i4 = i3 + 1;
		 			// convert to zero-based indices
		 			i4--;
		 			i2--;
		 			i3--;
		 			i1--;
		 			h1r = c1 * (data[i1] + data[i3]);
		 			h1i = c1 * (data[i2] - data[i4]);
		 			h2r = -c2 * (data[i2] + data[i4]);
		 			h2i = c2 * (data[i1] - data[i3]);
		 			data1 = h1r + h2r * wr - h2i * wi;
		 			data[i1] = (float) data1;
		 			data2 = h1i + h2i * wr + h2r * wi;
		 			data[i2] = (float) data2;
		 			data1 = h1r - h2r * wr + h2i * wi;
		 			data[i3] = (float) data1;
		 			data2 = -h1i + h2i * wr + h2r * wi;
		 			data[i4] = (float) data2;
		 			wtemp = wr;
		 			wr += (wtemp * wpr - wi * wpi);
		 			wi += (wi * wpr + wtemp * wpi);
		 		}

		 		// The DC and Nyquist real parts are both built from data[0] and data[1]: their sum
		 		// goes into data[0] and their difference into data[1].
		 		if (isign){
		 			float tmp = data[0];
		 			data[0] += data[1];
		 			data[1] = tmp - data[1];
		 		} else {
		 			float tmp = data[0];
		 			data[0] = (tmp + data[1]) * c1;
		 			data[1] = (tmp-data[1]) * c1; 
		 			four1(data, n>>1, false);
		 		}
		 	}
		
		 	/**
		 	   Complex FFT of nn complex values stored as interleaved real and
		 	   imaginary parts; nn MUST be a power of 2. isign selects the forward
		 	   or the inverse transform. */
		
		 	private void four1(float data[], int nn, boolean isign){

		 		int n, mmax, m, i, istep, j;
		 		double wtemp, wr, wpr, wpi, wi, theta;
		 		float tempr, tempi;

		 		// n counts floats, two per complex value; data indices inside this routine are
		 		// one-based and shifted by -1 on access.
		 		n = nn << 1;
		 		j = 1;

		 		// this is the bit-reversal section of the routine 
		 		for (i = 1; i < n; i += 2){
		 			if (j > i){
		 				// exchange the two complex numbers 
		 				tempr = data[j-1];
		 				data[j-1] = data[i-1];
		 				data[i-1] = tempr;
		 				tempr = data[j];
		 				data[j] = data[i];
		 				data[i] = tempr;
		 			}
		 			m = n >> 1;
		 			while (m >= 2 && j > m){
		 				j -= m;
		 				m >>= 1;
		 			}
		 			j += m;
		 		}
		 		// Danielson-Lanczos section of the routine 

		 		for (mmax = 2; n > mmax; mmax = istep){

		 			// Each pass doubles the butterfly span; theta = 2pi/mmax is the twiddle step
		 			// for that span, negated for the inverse transform.
		 			istep = mmax << 1;

		 			theta = TWO_PI / mmax;
		 			if (!isign) theta = -theta;

		 			wtemp = Math.sin(0.5f * theta);
		 			wpr = -2.0f * wtemp * wtemp;
		 			wpi = Math.sin(theta);
		 			wr = 1.0f;
		 			wi = 0.0f;

		 			for (m = 1; m < mmax; m += 2){

		 				for (i = m; i <= n; i += istep){
		 					j = i + mmax;
		 					// Butterfly: the twiddled value at j is subtracted from and added to
		 					// the value at i.
		 					tempr=(float) (wr * data[j-1] - wi * data[j]);
		 					tempi=(float) (wr * data[j] + wi * data[j-1]);
		 					data[j-1]=data[i-1]-tempr;
		 					data[j]=data[i]-tempi;
		 					data[i-1]+=tempr;
		 					data[i]+=tempi;
		 				}
		
		 				// Trigonometric recurrence 
		 				wtemp = wr;
		 				wr += (wr * wpr - wi * wpi);
		 				wi += (wi * wpr + wtemp * wpi);
		 			}
		 		}
		 	}
		 }

	  /**
	   * Controls shared by sound sources: amplitude ramps, filter settings, analysis and volume.
	   */
	  public interface Synth
	  {
	    public void ramp(float val, float timeMs);
	    public void setDelayTime(float delayMs);
	    public void setDelayFeedback(float feedback);
	    public void setFilter(float cutoff, float resonance);
	    public void setAnalysing(boolean analysing);
	    public float getAveragePower();
	    public float[] getPowerSpectrum(); 
	    public void volume(float volume);
	  }

	  /**
	   * Holds a mono 16-bit sample array and plays it by moving a fractional readHead by dReadHead
	   * samples per output sample, with linear interpolation. Each sample then goes through the
	   * FXChain and, when analysing, into an FFT frame. The mixing thread pulls samples through
	   * getSample, so play, stop and cue only set fields that the next pull reads.
	   */
	  public class AudioPlayer implements Synth, AudioGenerator
	  {    
	    //Paths and data io
	    private short[] audioData;
	    private int length;

	    //position tracking
	    private float readHead;
	    private float startPos;

	    private float dReadHead;
	    private float sampleRate;
	    private float masterVolume;

	    //fx processing
	    private FXChain fxChain;
	 
	    //control flags
	    private boolean isPlaying; 
	    private boolean isLooping;

	    //dsp
	    private boolean analysing;
	    private float fftFrame[];
	    private float powerSpectrum[];
	    private FFT fft;
	    private int fftInd;

	    public AudioPlayer(float sampleRate)
	    {
	      fxChain = new FXChain(sampleRate);

	      dReadHead = 1;
	      this.sampleRate = sampleRate;
	      this.masterVolume = 1;
	    }

	    public AudioPlayer(String filename, float sampleRate)
	    {
	      this(sampleRate);
	      try {
	        //NB not proper wav file parser!!
	    	AssetFileDescriptor afd = getAssets().openFd(filename);
	    	long byteCount = afd.getLength(); 
	    	afd.close();
	    	InputStream is =  getAssets().open(filename);
	    	
	    	BufferedInputStream bis = new BufferedInputStream(is);
	        
	        byte[] byteBuff = new byte[4];
	        //skip first 20 bytes
	        bis.skip(20);
	        //read 2 bytes (16 bit integer) format
	        bis.read(byteBuff, 0, 2);
	        //read next 2 bytes (16 bit integer) channels
	        bis.read(byteBuff, 0, 2);
	        int channels = byteBuff[0];    
	        //read next 4 bytes (32 bit integer) sample rate         
	        bis.read(byteBuff, 0, 4);
	        //skip next 6 bytes
	        bis.skip(6);  
	        //read next 2 bytes (16 bit integer) bit depth
	        bis.read(byteBuff, 0, 2); 
	        int bitDepth = byteBuff[0]; 
	        bitDepth /= 8;     
	        // Samples per channel come from the asset length minus 36 header bytes; a 16-bit mono
	        // file of 88236 bytes gives (88236-36)/2 = 44100 samples.
	        int sampleCount  = (int) ((byteCount - 36) / (bitDepth * channels)); 

	        audioData = new short[sampleCount];
	        // skip2 is the bytes of the other channels in each frame, so only the first channel is
	        // kept; 16-bit stereo skips 2 bytes after each sample.
	        int skip2 = (channels - 1) * bitDepth; 
	        int sample = 0;
	        
	        //skip the data chunk header
	        bis.skip(bitDepth*4); 
	            
	        // available() serves as the end test: reading continues while at least one full frame
	        // is left.
	        while (bis.available() >= bitDepth + skip2) {
	          
	          //load a bit depth worth of data
	          bis.read(byteBuff, 0, bitDepth);
	          //convert the byte array to a short      
	          audioData[sample] = (short) bytesToInt(byteBuff, bitDepth);  
	          //skip the specified number of bytes for multiple channel files
	          bis.skip(skip2); 
	          sample ++;
	        }
	        // The file's sample rate is not used: playback steps dReadHead samples per output
	        // sample whatever the file rate.
	        
	        bis.close();

	        //control flags
	        isPlaying = false; 
	        isLooping = true; 

	        masterVolume = 1;

	    }
	    catch (FileNotFoundException e) {
	       e.printStackTrace();
	    }
	    catch (IOException e) {
	      e.printStackTrace();
	    }    

	    }

	    /**
	     * Enabling analysis creates a fresh FFT and a 1024-sample frame. getSample fills the frame
	     * and replaces powerSpectrum with a 512-value spectrum each time the index reaches the
	     * frame's last slot.
	     */
	    public void setAnalysing(boolean analysing_){
	      analysing = analysing_;
	      if (analysing){
	        fft = new FFT(); 

	        fftInd = 0;
	        fftFrame = new float[1024];
	        powerSpectrum = new float[fftFrame.length/2]; 
	      }
	    }

	    /**
	     * Mean of the 0..1 power values; returns 0, with a console hint, when analysis is off.
	     */
	    public float getAveragePower(){
	      float power = 0;

	      if (analysing){

	        for (int i=0; i < powerSpectrum.length; i++){
	          power += powerSpectrum[i];
	        }
	        power = power / powerSpectrum.length;
	      }
	      else {
	        System.out.println("call setAnalysing to enable power analysis");
	      }

	      return power;
	    }

	    public float[] getPowerSpectrum(){
	      float[] spectrum;

	      if (analysing){
	        spectrum = powerSpectrum;
	      }
	      else {
	        System.out.println("call setAnalysing to enable power analysis");
	        spectrum = null;
	      }

	      return spectrum;
	    }


	    /**
	     * Little-endian assembly: walks from the last byte to the first, shifting left 8 each
	     * time, so bytes {0x34, 0x12} with size 2 give 0x1234. The caller's (short) cast restores
	     * the sign of 16-bit samples.
	     */
	    private int bytesToInt(byte[] bytes, int wordSizeBytes) {
	      int val = 0;

	      for (int i=wordSizeBytes-1; i>=0; i--){
	        val = val << 8;
	        val = val | (bytes[i] & 0xFF);
	      }

	      return val;
	    }

	    public boolean isPlaying() {
	      return isPlaying;
	    } 

	    public void setLooping(boolean looping) {
	      isLooping = looping;
	    }

	    /**
	     * Converts milliseconds to a sample position at this player's rate and wraps it by the
	     * length, so 500 ms at 44100 Hz is sample 22050. Negative times are ignored.
	     */
	    public void cue(int timeMs) {
	      if (timeMs >= 0){
	        readHead = timeMs / 1000f * sampleRate % audioData.length;
	      }
	    }

	    public void speed(float speed) {
	      dReadHead = speed;
	    }

	    public void volume(float volume) {
	      masterVolume = volume;
	    }

	    public int getLength() {
	      return audioData.length;
	    }

	    public float getLengthMs() {
	      return audioData.length / sampleRate * 1000f;
	    }

	    public void play() {
	      isPlaying = true;
	    }

	    public void stop() {
	      isPlaying = false;
	    }

	    /**
	     * Returns 0 while stopped. Past the end of a 100-sample array, a looping player wraps
	     * readHead, so 100.5 becomes 0.5; a one-shot player rewinds to 0 and stops, but still
	     * outputs the first sample on this call.
	     */
	    public short getSample() {
	      short s = 0;
	      
	      if (isPlaying) {
	        
	        readHead += dReadHead;

	        if (readHead > audioData.length-1) {
	          if (isLooping) {
	            readHead %= audioData.length;
	          }
	          else {
	            readHead = 0;
	            isPlaying = false;
	          }
	        }
	            
	        //pick up the nearest samples 
	        x1 = PApplet.floor(readHead);
	        // x2 wraps with %, so interpolation between the last sample and the first works at the
	        // loop point.
	        x2 = x1 + 1;
	        y1 = audioData[(int) x1];    
	        y2 = audioData[(int) (x2 % audioData.length)];
	        x3 = readHead;
	        //linear interpolation
	        y3 = y1 + (( ( x3 - x1 ) * ( y2 - y1 ) ) / ( x2 - x1 ));
	        y3 *= masterVolume; 
	       
	        //apply fx
	        s = fxChain.getSample((short)y3);
	            
	        //analysis
	        if (analysing){
	          // Scaled to -1..1 for the FFT.
	          fftFrame[fftInd] = s / 32768f;
	          fftInd ++;

	          if (fftInd == fftFrame.length-1){
	            powerSpectrum = fft.process(fftFrame, true);
	            fftInd = 0;
	          }
	        }
	      }
	      return s;       
	    }
	    
	    public void setAudioData(short[] audioData){
	      this.audioData = audioData;
	    }

	    public short[] getAudioData(){
	      return audioData;
	    }

	    public void setDReadHead(float dReadHead) {
	      this.dReadHead = dReadHead;
	    }

	    public void ramp(float val, float timeMs) {
	      fxChain.ramp(val, timeMs);
	    }

	    public void setDelayTime(float delayMs) {
	      fxChain.setDelayTime(delayMs);
	    }

	    public void setDelayFeedback(float feedback) {
	      fxChain.setDelayFeedback(feedback);
	    }

	    public void setFilter(float cutoff, float resonance) {
	      fxChain.setFilter(cutoff, resonance);
	    }

	    /**
	     * Scratch values for getSample's interpolation, overwritten on every call.
	     */
	    float x1, y1, x2, y2, x3, y3;
	  }

	  /**
	   * A per-sample filter: applyFilter takes one normalised sample and returns the filtered one.
	   */
	  public interface Filter
	  {
		    public float applyFilter(float in);
	    public void setFilter(float cutoff, float resonance);
	  }

	  /**
	   * Per-sample effects: normalise to -1..1, low-pass filter, then multiply by an amplitude
	   * that moves toward a target in equal steps.
	   */
	  public class FXChain
	  {
	    private float sampleRate;

	    private float currentAmp;
	    private float targetAmp;
	    private float dAmp;
	    private boolean goingUp;

	    private float[] dLine;
	    
	    private Filter filter;
	    
	    public FXChain(float sampleRate){ 

	     this.sampleRate = sampleRate;  
	     this.currentAmp = 1;  
	     this.dAmp = 0;

	     filter = new RLPF(sampleRate); 
	     // The cutoff is passed as sampleRate; RLPF clamps it to sampleRate/4.
	     filter.setFilter(sampleRate, 0.5f);
	   }

	public void ramp(float val, float timeMs){
	  targetAmp = val;
	  // The step per sample reaches the target after timeMs; going from 1 to 0 over 100 ms at
	  // 44100 Hz takes -1/4410 per sample.
	  dAmp = (targetAmp - currentAmp) / (timeMs / 1000f * sampleRate);
	  if (targetAmp > currentAmp){
	    goingUp = true;
	  }
	  else {
	    goingUp = false;
	  }
	}

	public void setDelayTime(float delayMs){

	}

	public void setDelayFeedback(float feedback){

	}

	public void volume(float volume){

	}


	  /**
	   * Amplitude moves by dAmp only while it is still short of the target in the ramp's
	   * direction; the clip below keeps it within 0..1 if the last step overshoots.
	   */
	  public short getSample(short input) {

	    //normalise the input
	    float output = input / 32768f;

	    //apply filtering
	    output = filter.applyFilter(output);

	    //ramp volume     
	    if (goingUp && currentAmp < targetAmp){
	      currentAmp += dAmp;
	    }
	    else if (!goingUp && currentAmp > targetAmp){
	      currentAmp += dAmp;
	    }

	    //clip the volume ramp (in case targetAmp is exceed by dAmp)
	    if (currentAmp > 1){
	      currentAmp = 1;
	    }
	    if (currentAmp < 0){
	      currentAmp = 0;
	    }

	    //apply volume
	    output *= currentAmp;

	    // Scales back to the 16-bit range before the cast.
	    return (short)(output * 32768f);
	  }

	 public void setFilter(float cutoff, float resonance){
	  filter.setFilter(cutoff, resonance);
	}   

	 
	   }  
	  
	  
		   
	  /**
	   * Two-pole resonant low-pass filter, y0 = a0*x0 + b1*y1 + b2*y2, whose coefficients are
	   * recomputed on the first sample after setFilter.
	   */
	  public class RLPF implements Filter
	  {
	    float a0, b1, b2; 
	    float freq, reson;
	    float y1, y2;
	    boolean changed;
	    float sampleRate;

	    public RLPF(float sampleRate_)
	    {
	      sampleRate = sampleRate_;
	      reset();
	      setFilter(sampleRate / 4f, 0.01f);   
	    }


	    private void reset() {
	      a0 = b1 = b2 = 0;
	      y1 = y2 = 0;
	    }

	    public void setFilter(float cutoff, float resonance)
	    {    
	      // The cutoff is clamped to 0..sampleRate/4 and mapped to 30..sampleRate/4 Hz. Resonance
	      // is inverted, then mapped to a factor in 0.005..2, so higher resonance gives a smaller
	      // factor. At 44100 Hz, cutoff 11025 stays 11025 Hz and resonance 0.5 gives a factor of
	      // about 1.0.
	      cutoff = PApplet.constrain(cutoff, 0, sampleRate / 4f);   
	      resonance = 1f - PApplet.constrain(resonance, 0, 1);   
	      float f = PApplet.map(cutoff, 0, sampleRate / 4f, 30, sampleRate / 4f);
	      float rez = PApplet.map(resonance, 0, 1, 0.005f, 2);

	      freq = PApplet.TWO_PI * f / sampleRate;
	      reson = rez;     
	      changed = true;
	    }




	    public float applyFilter(float x0){
	      float D, C;
	      float y0; 

	      if (changed){
	        //temporary variables
	        D = (float) Math.tan(freq * reson * 0.5f);
	        C = (1f-D) / (1f+D);

	        //filter coefficients
	        float cosf = (float) Math.cos(freq);
	        b1 = cosf * (1f+C);
	        b2 = -C;
	        a0 = (1f+C-b1) * 0.25f;   

	        changed = false;
	      }

	      y0 = a0*x0 + b1*y1 + b2*y2;
	      y2 = y1;
	      y1 = y0;

	      //reset the filter state if it became unstable
	      if (Float.isNaN(y0)){
	        reset();
	      }

	      return y0;
	    }
	  }
	  
	  
	  /**
	   * Loops a single-cycle table with a read step of table length * freq / sampleRate, so a
	   * 512-entry table at 44100 Hz and 440 Hz steps about 5.11 entries per sample.
	   */
	  public class WavetableSynth extends AudioPlayer
	  {
	    private short[] wavetable;
	    private short[] sine, saw;
	    private float sampleRate;
	    
	    public WavetableSynth(int size, float sampleRate)
	    {
	      super(sampleRate);
	      sine = new short[size];
	      for (float i=0; i<sine.length; i++){
	        float phase = PApplet.TWO_PI / size * i;
	        sine[(int)i] = (short)(PApplet.sin(phase) * 32768f);
	      }
	      saw = new short[size];
	      for (float i=0; i<saw.length; i++){
	        saw[(int)i] = (short)((i / saw.length) * 32768f);
	      }
	     
	      this.sampleRate = sampleRate;

	      // The saw table plays until loadWaveForm replaces it.
	      setAudioData(saw);

	      setLooping(true);

	    }

		public void setFrequency(float freq){

			  if (freq > 0){
			    setDReadHead(getAudioData().length / sampleRate * freq);
			  }
			 
		}

	  public void waveTableSize(int size){

	  }
	  
	  
	  public void loadWaveTable(float [] wavetable_){
		  loadWaveForm(wavetable_);
	  }
	  
	  public void loadWaveForm(float [] wavetable_){

	    // Converts -1..1 floats to 16-bit and reuses the table array when the length matches, so
	    // the player's audioData can be rewritten in place while it plays.
	    if (wavetable == null || wavetable_.length != wavetable.length){
	      wavetable = new short[wavetable_.length];
	    }
	       
	    for (int i=0; i<wavetable.length; i++){
	      wavetable[i] =  (short)(wavetable_[i] * 32768f);
	    }

	    setAudioData(wavetable);
	  }
	 
	  
	  }
	  
	  /**
	   * A sound source that the mixing thread asks for one 16-bit sample at a time.
	   */
	  public interface AudioGenerator
	  {
	    public short getSample();
	  }

	  /**
	   * Mixes every registered generator into a short buffer and writes it to a streaming mono
	   * 16-bit AudioTrack in an endless loop; write blocks in stream mode, which paces the loop to
	   * the playback rate.
	   */
	  public class AndroidAudioThread extends Thread 
	  {
	    private boolean running;
	    private int minSize;
	    /**
	     * A copy-on-write list lets players be added from other threads while this loop iterates
	     * over it.
	     */
	    private CopyOnWriteArrayList<AudioGenerator> audioGens;
	    private AudioTrack track;
	    private short[] bufferS;
	    private float[] bufferF;

	    float[] fftFrame;
	    FFT fft;

	    public AndroidAudioThread(float samplingRate, int bufferLength){
	      this(samplingRate, bufferLength, false);
	    }

	    public AndroidAudioThread(float samplingRate, int bufferLength, boolean enableFFT)
	    {
	      audioGens = new CopyOnWriteArrayList<AudioGenerator>();

	      minSize = AudioTrack.getMinBufferSize((int) samplingRate,AudioFormat.CHANNEL_CONFIGURATION_MONO,
	      AudioFormat.ENCODING_PCM_16BIT);    

	     bufferS = new short[bufferLength];
	     bufferF = new float[bufferLength];
	     track = new AudioTrack(AudioManager.STREAM_MUSIC, (int)samplingRate, 
	      AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);

	      track.play();

	      if (enableFFT){
	        try {
	          fft = new FFT();
	        }
	        catch (Exception e) {
	          println("Error setting up the audio analyzer");
	          e.printStackTrace();
	        }
	      }
	    }

	    /**
	     * Converts the last mixed buffer, which the audio thread keeps overwriting, to -1..1 and
	     * returns its power spectrum.
	     */
	    public float [] getPowerSpectrum(){

	      if (fftFrame == null){
	        fftFrame = new float[bufferS.length];
	      }

	      for (int i=0; i<fftFrame.length; i++){
	        fftFrame[i] = bufferS[i] / 32768f;
	      }

	      return fft.process(fftFrame, true);
	    }

	    public void run()
	    {
	      running = true;

	      while(running)
	      {
	        for(int i=0; i<bufferS.length; i++)
	        {
	          int val = 0;

	          if (audioGens.size() > 0){
	            for(int j=0; j<audioGens.size(); j++){
	              AudioGenerator ag = audioGens.get(j);
	              val += ag.getSample();
	            }

	            // Averages rather than sums, so each source's level is divided by the number of
	            // registered sources and the mix stays within 16 bits.
	            val /= audioGens.size();
	          }

	          bufferS[i] = (short) val;
	        }
	        
	        track.write(bufferS, 0, bufferS.length);
	      
	      }
	    }

	    public void addAudioGenerator(AudioGenerator ag){
	      audioGens.add(ag);
	    }
	  }

	  /**
	   * Starts one mixing thread at 44100 Hz with 256-sample buffers and registers every file
	   * player or synth it creates with that thread.
	   */
	  public class Maxim 
	  {
	    public final float[] mtof = 
	{0.0f, 8.661957f, 9.177024f, 9.722718f, 10.3f, 10.913383f, 11.562325f, 12.25f, 12.978271f, 13.75f, 14.567617f, 15.433853f,
	16.351599f, 17.323914f, 18.354048f, 19.445436f, 20.601723f, 21.826765f, 23.124651f, 24.5f, 25.956543f, 27.5f, 29.135235f, 30.867706f,
	32.703197f, 34.647827f, 36.708096f, 38.890873f, 41.203445f, 43.65353f, 46.249302f, 49.0f, 51.913086f, 55.0f, 58.27047f, 61.735413f,
	65.406395f, 69.295654f, 73.41619f, 77.781746f, 82.40689f, 87.30706f, 92.498604f, 97.998856f, 103.82617f, 110.0f, 116.54094f, 123.470825f,
	130.81279f, 138.59131f, 146.83238f, 155.56349f, 164.81378f, 174.61412f, 184.99721f, 195.99771f, 207.65234f, 220.0f, 233.08188f, 246.94165f,
	261.62558f, 277.18262f, 293.66476f, 311.12698f, 329.62756f, 349.22824f, 369.99442f, 391.99542f, 415.3047f, 440.0f, 466.16376f, 493.8833f,
	523.25116f, 554.36523f, 587.3295f, 622.25397f, 659.2551f, 698.4565f, 739.98883f, 783.99084f, 830.6094f, 880.0f, 932.3275f, 987.7666f,
	1046.5023f, 1108.7305f, 1174.659f, 1244.5079f, 1318.5103f, 1396.913f, 1479.9777f, 1567.9817f, 1661.2188f, 1760.0f, 1864.655f, 1975.5332f,
	2093.0046f, 2217.461f, 2349.318f, 2489.0159f, 2637.0205f, 2793.826f, 2959.9553f, 3135.9634f, 3322.4375f, 3520.0f, 3729.31f, 3951.0664f,
	4186.0093f, 4434.922f, 4698.636f, 4978.0317f, 5274.041f, 5587.652f, 5919.9106f, 6271.927f, 6644.875f, 7040.0f, 7458.62f, 7902.133f,
	8372.019f, 8869.844f, 9397.272f, 9956.063f, 10548.082f, 11175.304f, 11839.821f, 12543.854f, 13289.75f };
	    private AndroidAudioThread audioThread;
	    private float sampleRate = 44100;

	    public Maxim(PApplet app){
	      audioThread = new AndroidAudioThread(sampleRate, 256, false);
	      audioThread.start();
	    }

	    public float [] getPowerSpectrum(){
	      return audioThread.getPowerSpectrum();
	    }

	    public AudioPlayer loadFile(String filename){
	      AudioPlayer ap = new AudioPlayer(filename, sampleRate);
	      audioThread.addAudioGenerator(ap);

	      return ap;
	    }

	    public WavetableSynth createWavetableSynth(int size){
	      WavetableSynth ap = new WavetableSynth(size, sampleRate);
	      audioThread.addAudioGenerator(ap);

	      return ap;
	    }

	/**
	 * Stream players play through the platform media player, not through the mixing thread.
	 */
	public AudioStreamPlayer createAudioStreamPlayer(String url){
	  AudioStreamPlayer asp = new AudioStreamPlayer(url);

	  return asp;
	}

	}

	  public class AudioStreamPlayer
	  {	
	    private MediaPlayer mediaPlayer;
	    private Visualizer viz;
	    private byte [] waveformBuffer;
	    private byte [] fftBuffer;
	    private byte [] powerSpectrum;

	    public AudioStreamPlayer(String url){

	      try {

	        // Setup the streamed media player

	        mediaPlayer = new MediaPlayer();
	        mediaPlayer.setLooping(true);

	        //play a URL, or an asset when the string is not a URL
	        try {
	          new URL(url);
	          mediaPlayer.setDataSource(url);
	        }
	        catch (MalformedURLException e) {
	          AssetFileDescriptor afd = getAssets().openFd(url);
	          mediaPlayer.setDataSource(afd.getFileDescriptor());
	          afd.close();
	        }

	        // prepare() is synchronous, so a remote stream holds up the constructor until it is
	        // ready.
	        mediaPlayer.prepare();

	        // Initialise the visualizer
	        viz = new Visualizer(mediaPlayer.getAudioSessionId());
	        viz.setEnabled(true);

	        // The FFT buffer is half the capture size; getPowerSpectrum writes one value per
	        // real/imaginary pair.
	        waveformBuffer = new byte[viz.getCaptureSize()];
	        fftBuffer = new byte[viz.getCaptureSize() / 2];
	        powerSpectrum = new byte[viz.getCaptureSize() / 2];

	      }
	      catch (Exception e) {
	        println("StreamSource could not be initialised. Check url... "+url+" and that you have added the permission INTERNET, RECORD_AUDIO and MODIFY_AUDIO_SETTINGS to the manifest,");
	        e.printStackTrace();
	      }

	    }

	    public void play(){
	      mediaPlayer.start();
	    }

	    public int getLengthMs(){
	      return mediaPlayer.getDuration();
	    }

	    public void cue(float timeMs){
	      if (timeMs >= 0 && timeMs < getLengthMs()){
	        mediaPlayer.seekTo((int)timeMs);
	      }
	    }

	    public byte[] getPowerSpectrum(){

	      viz.getFft(fftBuffer);

	      // Starts at 2 because the first two bytes of the captured FFT hold the DC and Nyquist
	      // values rather than a pair; each pair lands at index i/2.
	      for (int i = 2; i < fftBuffer.length; i = i + 2)
	      {
	        short real = (short) fftBuffer[i];
	        short imag = (short) fftBuffer[i + 1];
	        byte magnitude = (byte) (real * real + imag * imag);
	        powerSpectrum[i / 2] = magnitude;
	      }

	      return powerSpectrum;
	    }

	    public byte[] getWaveForm(){

	      viz.getWaveForm(waveformBuffer);
	      return waveformBuffer;
	    }
	  }

	/**
	 * Registers itself for accelerometer events at normal rate when constructed; the getters read
	 * the values of the latest event.
	 */
	public class Accelerometer implements SensorEventListener {

	  private SensorManager sensorManager;
	  private Sensor accelerometer;
	  private float [] values;

	  public Accelerometer()
	  {
	    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

	    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

	    values = new float[3];
	  }

	  public float[] getValues() {
	    return values;
	  }

	  public float getX(){
	    return values[0];
	  }

	  public float getY(){
	    return values[1];
	  }

	  public float getZ(){
	    return values[2];
	  }

	  public void onAccuracyChanged(Sensor sensor, int accuracy){

	  }

	  public void onSensorChanged(SensorEvent event)
	  {
	    values = event.values;
	  }
	}


	    
	  /**
	   * Each method returns the index of the screen to show next: the current index keeps it, and
	   * -1 quits.
	   */
	  interface GameState
	  {
	    public int run();
	    public int onMousePressed();
	    public int onMouseReleased();
	    public int onMouseDragged();
	    public int onMouseClicked();

	  }
	  
	  //Parameters
	  int minSize, maxSize; 
	  
	  /**
	   * Indices into gameStates, in the order the screens are built, so changeState can compare
	   * them with loadedState.
	   */
	  int titleState = 0;
	  int menuState = 1;
	  int planeState = 2; 
	  
	  GameState [] gameStates; 
	  /**
	   * Highest screen index built so far, written by the thread that runs startScreen.
	   */
	  int loadedState; 
	  int gameState;

	  //Images
	  PImage airport; 
	  PVector airportPos; 
	  float airportRot; 

	  PVector landingPos; 
	  PVector takeOffPos; 

	  PImage transp; 
	  
	  PImage map; 
	  
	  PFont font; 
	  
	  int highScore=0; 
	  
	  int mainGameType; 
	  /**
	   * Also index targetSprite and the entries of the scores file.
	   */
	  final int gameTypeRandom = 0; 
	  final int gameTypeTransit = 1;
	  final int gameTypeLanding = 2;

	  int buttonWidth;
	  int buttonHeight; 
	  int buttonCorner; 
	  
	  AudioPlayer [] atcSounds;
	  AudioPlayer landingSound ;
	  
	  AudioPlayer musicSound ; 
	  
	  Maxim maxim;
	  boolean hasAtcSounds = false;
	  boolean hasLandingSound = false;
	  int nbAtcSounds = 0;
	  
	  /**
	   * Display density times two, clamped to 2..6 by androidInit; scales sizes and forms part of
	   * asset file names.
	   */
	  int doubleDensity = 2;

	  //midi note number to frequency in Hz
	  float[] mtof = 
	{0.0f, 8.661957f, 9.177024f, 9.722718f, 10.3f, 10.913383f, 11.562325f, 12.25f, 12.978271f, 13.75f, 14.567617f, 15.433853f,
	16.351599f, 17.323914f, 18.354048f, 19.445436f, 20.601723f, 21.826765f, 23.124651f, 24.5f, 25.956543f, 27.5f, 29.135235f, 30.867706f,
	32.703197f, 34.647827f, 36.708096f, 38.890873f, 41.203445f, 43.65353f, 46.249302f, 49.0f, 51.913086f, 55.0f, 58.27047f, 61.735413f,
	65.406395f, 69.295654f, 73.41619f, 77.781746f, 82.40689f, 87.30706f, 92.498604f, 97.998856f, 103.82617f, 110.0f, 116.54094f, 123.470825f,
	130.81279f, 138.59131f, 146.83238f, 155.56349f, 164.81378f, 174.61412f, 184.99721f, 195.99771f, 207.65234f, 220.0f, 233.08188f, 246.94165f,
	261.62558f, 277.18262f, 293.66476f, 311.12698f, 329.62756f, 349.22824f, 369.99442f, 391.99542f, 415.3047f, 440.0f, 466.16376f, 493.8833f,
	523.25116f, 554.36523f, 587.3295f, 622.25397f, 659.2551f, 698.4565f, 739.98883f, 783.99084f, 830.6094f, 880.0f, 932.3275f, 987.7666f,
	1046.5023f, 1108.7305f, 1174.659f, 1244.5079f, 1318.5103f, 1396.913f, 1479.9777f, 1567.9817f, 1661.2188f, 1760.0f, 1864.655f, 1975.5332f,
	2093.0046f, 2217.461f, 2349.318f, 2489.0159f, 2637.0205f, 2793.826f, 2959.9553f, 3135.9634f, 3322.4375f, 3520.0f, 3729.31f, 3951.0664f,
	4186.0093f, 4434.922f, 4698.636f, 4978.0317f, 5274.041f, 5587.652f, 5919.9106f, 6271.927f, 6644.875f, 7040.0f, 7458.62f, 7902.133f,
	8372.019f, 8869.844f, 9397.272f, 9956.063f, 10548.082f, 11175.304f, 11839.821f, 12543.854f, 13289.75f };

	  /**
	   * Inset from the screen edges for plane spawn points and targets.
	   */
	  float margin = 10; 
	  int defaultColor = 0x000000FF; 
	  int soundNum = 2;
	  
	public Air_Fun_3_android() {
	}
	  
	/**
	 * Starts audio, with androidInit loading the music on its own thread, and records the short
	 * and long screen sides. Only the title screen is built here; the menu and play screens are
	 * left to startScreen on another thread so the first frames can show the title.
	 */
	public void setup(){
		maxim = new Maxim(this);   
		androidInit();  
		
		if(width > height)
		{
			minSize = height; 
			maxSize= width;
		}
		else
		{
			minSize = width; 
			maxSize= height;
		}
		
		frameRate(30); 
		
		font  = createFont("Orbitron Medium.ttf", 9*doubleDensity, true);
		textFont(font, 9*doubleDensity );      
		textAlign(CENTER, CENTER);

		// Slots 1 and 2 stay null until startScreen fills them, which is why changeState checks
		// loadedState.
		gameStates = new GameState[3]; 
		gameStates[titleState] = new TitleScreen(); 
		loadedState = titleState; 
		gameState = titleState;
		
		thread("startScreen");

	}
		
		//loads the remaining screens in the background
		public void startScreen()
		{
			gameStates[menuState] = new MenuScreen(); 
			// Each screen is stored before loadedState is raised, so an index is accepted only
			// once its object exists.
			loadedState = menuState; 
			gameStates[planeState] = new ParticleSystem(); 
			loadedState = planeState; 
		}
		
 
	public void draw(){
		changeState(gameStates[ gameState].run());
	}

	public void mouseClicked(){
		changeState(gameStates[ gameState].onMouseClicked());
	}
	public void mouseDragged(){
		// Drags on the title screen are dropped.
		if(gameState > titleState)
		changeState(gameStates[ gameState].onMouseDragged());
	}
	public void mousePressed(){
		changeState(gameStates[ gameState].onMousePressed());
	}
	public void mouseReleased(){
		changeState(gameStates[ gameState].onMouseReleased());
	}
	
	public void changeState(int newState)
	{
		// Requests for screens not yet built are ignored and the current screen stays; with
		// loadedState 1, a request for 2 is dropped.
		if(newState   == -1 ) exit(); //quit the app
		else if(newState <= loadedState )
		{
			gameState = newState; 
			
		}				
	}
	
	public void androidInit()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Density 1.5 gives 3, and density 4 would give 8, which is clamped to 6.
		doubleDensity = (int)(dm.density * 2);
		if(doubleDensity > 6) doubleDensity = 6; 
		if(doubleDensity < 2) doubleDensity = 2; 
		thread("startMusic");
	}
	
	public void desktopInit()
	{
		size(1024, 768);
		thread("startMusic");
	}
	
	
	public void startMusic()
	{
		int maxSounds = 20; 
		atcSounds = new AudioPlayer[maxSounds]; 
		// Loads 20 radio clips in order and raises nbAtcSounds after each one, so addParticle only
		// picks clips already loaded.
		for(int i = 0; i < maxSounds; i++)
		{
			atcSounds[i] = maxim.loadFile("atc"+i+".wav"); 
			atcSounds[i].setLooping(false); 
			nbAtcSounds = i+1;
			hasAtcSounds = true; 
		}
		
		landingSound= maxim.loadFile("landing.wav"); 
		landingSound.setLooping(false); 
		hasLandingSound = true;
		
		musicSound= maxim.loadFile("music.wav"); 
		musicSound.setLooping(true);  
		musicSound.cue(0); 
		musicSound.play(); 
	}
	
	/**
	 * Load a set of images of incremental name  
	 */
	public PImage [] loadImages(String stub, String extension, int numImages)
	{
		// Stops at the first missing file, so the result holds images 0..k-1 where k is the first
		// gap.
		PImage [] images = new PImage[0]; 
		for(int i = 0; i < numImages; i++)
		{
			PImage img = loadImage(stub+i+extension); 
			if(img == null) break; 
			images=(PImage[])(append( images, img));
		}
		return images; 
	}

	/**
	 * Simple resonant low pass filter
	 */
	class MickFilter implements Filter
	{ 
		/**
		 * Two integrator states x and y, with c and the feedback factor r recomputed from the
		 * cutoff and resonance on every sample.
		 */
		private float sampleRate;
	  private float out;
	  private float x;
	  private float y;
	  private float z;
	  private float c;
	  private float f;
	  private float res;
	  private float cutoff;

	  MickFilter(float sampleRate){
	    this.sampleRate = sampleRate;
	  }

	  /**
	   * Cutoff here is 0..1, mapped to 25 Hz..sampleRate/4, unlike RLPF, which takes Hz; resonance
	   * 0..1 maps to 1..25.
	   */
	  public void setFilter(float cutoff, float resonance){
	    cutoff = PApplet.constrain(cutoff, 0, 1);
	    resonance = PApplet.constrain(resonance, 0, 1);
	    float f = PApplet.map(cutoff, 0, 1, 25, (sampleRate/4f));
	    float rez = PApplet.map(resonance, 0, 1, 1.0f, 25);

	    this.f = f;
	    this.res = rez;
	  }

	  public float applyFilter(float in){
	    return lores(in, this.f, this.res);
	  }

	  public float lores(float in, float cutoff, float resonance) {
	    // c = 2-2cos(w) sets the step size for the cutoff angle w; x gathers the error between
	    // input and output, y integrates x, and r scales x each sample.
	    this.z = PApplet.cos(PApplet.TWO_PI * cutoff / this.sampleRate);
	    this.c = 2.0f - 2.0f * this.z;
	    float r = (PApplet.sqrt(2.0f) * PApplet.sqrt(-PApplet.pow((this.z - 1.0f), 3.0f)) + (this.z - 1.0f) * resonance) / ((this.z - 1.0f) * resonance);
	    this.x = this.x + (in - this.y) * this.c;
	    this.y = this.y + this.x;
	    this.x = this.x * r;
	    this.out = this.y;

	    return this.out;
	  }
	  
	}

}
