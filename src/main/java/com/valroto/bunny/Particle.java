package com.valroto.bunny;

import unnamed.GameConfig;

/**
 * A particle of an animation system with sprite, velocity and position
 * properties.
 * 
 */
final class Particle
{
	/**
	 * Current drawing position on a screen.
	 */
	int x = 0;
	int y = 0;

	/**
	 * Sprite index of this particle.
	 * 
	 */
	int spriteType = 0;

	/**
	 * Movement speeds along with x and y axis.
	 */
	int dx = 0;
	int dy = 0;

	/**
	 * Age of this particle (number of frames rendered).
	 */
	private int age = 0;

	/**
	 * Constructs a new particle.
	 */
	Particle(ParticleSystem system, int spriteType, int x, int y, int dx, int dy)
	{
		this.x = x;
		// The y argument is not used; every particle starts at y = 0.
		this.y = 0;

		this.spriteType = spriteType;
		this.dx = dx;

		this.dy = dy;
	}

	/**
	 * Checks whether particle is offscreen or too old.
	 */
	final boolean isOffscreen()
	{
		// Each call ages the particle, so call this once per frame. Lifetime is 40 + 3 *
		// spriteType calls, e.g. 49 for sprite 3, with a 20 px margin past the sides and bottom.
		return ++age > 40 + (this.spriteType * 3) || x < -20 || x > GameConfig.getInstance().getScreenWidth() + 20 || y > GameConfig.getInstance().getScreenHeight() + 20;
	}
}
