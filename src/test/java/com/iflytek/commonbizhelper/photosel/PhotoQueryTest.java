/*
 * Subscribes TestObservers to both PhotoQuery streams against Robolectric's empty media store. It
 * idles the main looper until both terminate or 10 s pass, then expects each stream to have
 * emitted a single empty list and completed.
 */
package com.iflytek.commonbizhelper.photosel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoQueryTest {

	@Test
	public void aDeviceWithoutPhotosGivesEmptyLists() throws InterruptedException {
		TestObserver<List<Photo>> photos = PhotoQuery.queryPhotos(RuntimeEnvironment.getApplication()).test();
		TestObserver<List<PhotoAlbum>> albums = PhotoQuery.queryAlbums(RuntimeEnvironment.getApplication()).test();
		long end = System.currentTimeMillis() + 10000;
		// Both observers must terminate. Idling lets anything delivered through the main looper
		// arrive.
		while (!(photos.isTerminated() && albums.isTerminated()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// This checks that exactly one value was emitted and that it matches, then that the stream
		// completed.
		photos.assertValue(List::isEmpty).assertComplete();
		albums.assertValue(List::isEmpty).assertComplete();
	}
}
