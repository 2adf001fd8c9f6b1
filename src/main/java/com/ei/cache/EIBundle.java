/*
 * Static helpers that store and read one Serializable value under the shared key "single_extra".
 * The value goes either in a Bundle used as fragment arguments or in an Intent, so a sender and
 * the receiving EIFragment or EIActivity agree on the key.
 */
package com.ei.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EIBundle {

	public static final String SINGLE_EXTRA = "single_extra";

	/* Bundle getters */

	public static Bundle getSingleExtraBundle(Serializable extra) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(SINGLE_EXTRA, extra);
		return bundle;
	}

	/* Intent getters */

	public static Intent newIntentWithSingleExtra(Context context, Class<?> clazz, Serializable singleExtra) {
		Intent intent = new Intent(context, clazz);
		return addSingleExtraToIntent(intent, singleExtra);
	}

	/**
	 * Returns the same intent it was given after adding the extra, so calls can be chained.
	 */
	public static Intent addSingleExtraToIntent(Intent intent, Serializable extra) {
		intent.putExtra(SINGLE_EXTRA, extra);
		return intent;
	}

	/* Getters */

	@Nullable
	public static Serializable getSingleExtraFromFragment(@NotNull EIFragment fragment) {
		Serializable serializable = null;
		Bundle bundle = fragment.getArguments();
		// Fragments created without arguments have a null bundle, which yields null rather than an
		// exception.
		if (bundle != null) {
			serializable = bundle.getSerializable(SINGLE_EXTRA);
		}
		return serializable;
	}

	@Nullable
	public static Serializable getSingleExtraFromActivity(@NotNull EIActivity activity) {
		// Returns null when the starting intent did not carry the key.
		return activity.getIntent().getSerializableExtra(SINGLE_EXTRA);
	}
}
