package com.valroto.bunny;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.GameConfig;
import unnamed.Resources;

/**
 * Simple particle system. Generates particles each with its own velocity.
 * 
 */
public final class ParticleSystem
{
	/**
	 * The singleton instance.
	 */
	private static ParticleSystem INSTANCE = new ParticleSystem();

	/**
	 * Current particles on a screen.
	 */
	private Vector particles;

	/**
	 * A temporary counter.
	 */
	private int counter = 0;

	/**
	 * A cap of particles.
	 */
	private int particleCap = 0;

	/**
	 * Returns the singleton instance.
	 */
	public static ParticleSystem getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Constructs a particle system.
	 */
	private ParticleSystem()
	{

	}

	/**
	 * Resets the particle system.
	 * 
	 * @param count
	 *            not used.
	 */
	public final void reset (int count)
	{
		// The cap is always 10; the argument has no effect.
		particleCap = 10;

		// Construct a vector on the first usage
		if (particles == null)
		{
			particles = new Vector(particleCap);
		}
		else
		{
			// The existing vector is reused on later resets.
			particles.removeAllElements();
		}

		// Add the given amount of particles
		for (int i = 0; i < particleCap; ++i)
		{
			particles.addElement(createParticle());
		}
	}

	/**
	 * Creates a new particle with it's random properties.
	 * 
	 * @return newly created particle.
	 */
	private Particle createParticle()
	{
		// 100 is a multiple of 4, so wrapping keeps spriteType cycling 1, 2, 3, 0 without a break.
		if (counter == 100)
			counter = 0;

		// Particles start at the top edge with x kept 30 px inside each side.
		return new Particle(this, ++counter % 4,
				Resources.randomInt(30, GameConfig.getInstance().getScreenWidth() - 30), 0,
				Resources.randomInt(-2, 2), Resources.randomInt(2, 5));
	}

	/**
	 * Draws current particles on a graphics context.
	 * 
	 * @param g
	 *            graphics context to draw to.
	 */
	public final void draw (Graphics g)
	{
		Particle particle = null;

		// Draw particles and move them if necessary
		for (int i = 0, count = particles.size(); i < count; ++i)
		{
			particle = (Particle) particles.elementAt(i);
			Resources.drawImage(g, Resources.getImage("/xh/x" + particle.spriteType + ".png"), particle.x, particle.y, Graphics.HCENTER | Graphics.VCENTER);

			particle.x += particle.dx;
			particle.y += particle.dy;

			// If particle is offscreen, delete it and create a new one
			if (particle.isOffscreen())
			{
				// Remove and add keep the size constant, so the cached count stays valid. i--
				// revisits this index, which now holds the next particle. The replacement is
				// appended and drawn later in the same pass.
				particles.removeElement(particle);
				i--;
				particles.addElement(createParticle());
			}
		}
	}

}
