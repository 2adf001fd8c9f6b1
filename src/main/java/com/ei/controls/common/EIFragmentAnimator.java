package com.ei.controls.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.fragments.EIFragment;

/**
 * Holds the four transition animation resources of a fragment and copies them into its arguments,
 * so that durations can be read back later from the fragment alone.
 */
public class EIFragmentAnimator
{

	/**
	 * Marks an absent animation; it counts as a duration of 0 and is the default when a key is
	 * missing from the bundle.
	 */
	private static final int UNUSED = -1;

	private static final String inString     = "ei-in";
	private static final String outString    = "ei-out";
	private static final String popInString  = "ei-popIn";
	private static final String popOutString = "ei-popOut";

	private int in      = UNUSED;
	private int out     = UNUSED;
	private int popIn   = UNUSED;
	private int popOut  = UNUSED;

	public EIFragmentAnimator(int inRes, int outRes, int popInRes, int popOutRes)
	{
		in    = inRes;
		out   = outRes;
		popIn = popInRes;
		popOut = popOutRes;
	}

	public EIFragmentAnimator(int inRes, int outRes)
	{
		// Without pop animations, applyToTransaction falls back to the two-argument
		// setCustomAnimations.
		this(inRes, outRes, UNUSED, UNUSED);
	}

	public void applyToTransaction(FragmentTransaction ft, Fragment fragment)
	{
		// Only popIn is tested, so popOut is passed through as stored even when it alone is
		// UNUSED.
		if (popIn != UNUSED)
			ft.setCustomAnimations(in, out, popIn, popOut);
		else
			ft.setCustomAnimations(in, out);

		// On sauvegarde les références aux animations dans le fragment
		//
		fragment.setArguments(saveToBundle(fragment.getArguments()));
	}

	/**
	 * Permet de gérer optimiser le pattern de la transition en retournant des animation optimales.
	 * 
	 * @param ft 			fragment transition à compléter
	 * @param parentFragment 	fragment parent
	 */
	public static void applyMinDurationNestedTransaction(FragmentTransaction ft, EIFragment parentFragment)
	{
		// On extrait la plus grande durée des fragments.
		//
		long maxDuration = EIFragmentAnimator.getMaxAnimationDuration(parentFragment);

		// On applique la durée maximale afin
		// que les fragments ne disparaissent et apparaissent pas puis disparaissent puis apparaissent
		//
		if (maxDuration != 0)
		{
			// The animation is chosen from the longest duration found in the parent's saved
			// animations.
			int optimalNoAnim = EIFragmentAnimator.getOptimalNoAnim(maxDuration);

			ft.setCustomAnimations(optimalNoAnim, optimalNoAnim, optimalNoAnim, optimalNoAnim);
		}
	}

	///////////////////////////////////////////////////////////////
	//	Sauvegarde des animations dans les arguments du fragment
	//////////////////////////////////////////////////////////////

	private Bundle saveToBundle(Bundle args)
	{
		// Reuses the existing arguments so that other keys already in them are kept.
		if (args == null)
			args = new Bundle();

		args.putInt(inString,     in);
		args.putInt(outString,    out);
		args.putInt(popInString,  popIn);
		args.putInt(popOutString, popOut);

		return args;
	}

	private static EIFragmentAnimator retrieveFromBundle(Bundle bundle)
	{
		// A fragment with no arguments gives an animator whose four values are all UNUSED, so its
		// maximum duration is 0.
		if (bundle == null)
			return new EIFragmentAnimator(UNUSED, UNUSED);
		else
		{
			int myIn 	 = bundle.getInt(inString,     UNUSED);
			int myOut 	 = bundle.getInt(outString,    UNUSED);
			int myPopIn  = bundle.getInt(popInString,  UNUSED);
			int myPopOut = bundle.getInt(popOutString, UNUSED);

			return new EIFragmentAnimator(myIn, myOut, myPopIn, myPopOut);
		}
	}

	////////////////////////////////////////////////////////////////////////
	//		 	 Méthodes utilisées pour extraire la durée des animations
	///////////////////////////////////////////////////////////////////////

	/**
	 * Récupère la plus grande durée des animations du fragment passé en paramètre
	 */
	public static long getMaxAnimationDuration(EIFragment myFragment)
	{
		Bundle args = myFragment.getArguments();
		EIFragmentAnimator animator = EIFragmentAnimator.retrieveFromBundle(args);

		return animator.getMaxAnimationDuration();
	}

	public long getMaxAnimationDuration()
	{
		// Example: in 300 ms, out 200 ms and both pops UNUSED give a result of 300.
		long result = Math.max(getAnimationDuration(in), getAnimationDuration(out));
		result = Math.max(getAnimationDuration(popIn), result);
		result = Math.max(getAnimationDuration(popOut), result);

		return result;
	}


	public static long getAnimationDuration(int animRes)
	{
		if (animRes == UNUSED)
			return 0;
		else
		{
			// Loads the animation only to read its duration; this needs the application resources
			// context to be available.
			Animation anim = AnimationUtils.loadAnimation(EIApplication.getResourcesContext(), animRes);
			return anim.getDuration();
		}
	}


	/**
	 * Retourne un noAnim à mettre sur les 4 configurations de transitions tel que la durée est la plus haute
	 * des autres fragment sur lequel se baser.
	 * 
	 * @param duration 		plus grande durée des fragments concernés.
	 */
	public static int getOptimalNoAnim(long duration)
	{
		// Exactly 300 is tested first, although the <= 300 branch would give the same result.
		// Durations are rounded up to the next bucket: 250 gives 300, 601 gives 1000, and anything
		// above 1000 gives 2000.
		if (duration == 300)
			return R.anim.no_anim_300;
		else if (duration <= 100)
			return R.anim.no_anim_100;
		else if (duration <= 300)
			return R.anim.no_anim_300;
		else if (duration <= 600)
			return R.anim.no_anim_600;
		else if (duration <= 1000)
			return R.anim.no_anim_1000;
		else return R.anim.no_anim_2000;
	}

}
