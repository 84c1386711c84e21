/*
 * Base class for Robolectric tests that start on a new MainActivity. Before each test, setUp
 * grants storage, registers the media provider, clears the static queue and builds the activity
 * through its full start. Subclasses use controller and main and may replace both.
 */
package com.garsalor.tc.vbeta;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/* Tests that begin on a freshly started MainActivity with an empty queue */
@RunWith(RobolectricTestRunner.class)
public abstract class MainActivityCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The controller is kept so that subclasses can pause, stop and destroy the activity and then
	 * build a new one.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void setUp() {
		Host.prepare();
		MainActivity.cList.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}
}
