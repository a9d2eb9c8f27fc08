package com.MelbeZa.PosterPhotoMaker.otto;

import java.util.Map;
import java.util.Set;

/**
 * Strategy used to find {@link Subscribe} and {@link Produce} methods on listener classes.
 */

interface HandlerFinder {
	/**
	 * The default {@link HandlerFinder} which searches for {@link Subscribe} and
	 * {@link Produce} annotations on listener methods.
	 */
	public static final HandlerFinder ANNOTATED = new HandlerFinder() {
		// A stateless adapter: both lookups go straight to AnnotatedHandlerFinder's static
		// methods, so one shared instance can be reused.
		@Override
		public Map<Class<?>, EventProducer> findAllProducers(Object listener) {
			return AnnotatedHandlerFinder.findAllProducers(listener);
		}

		// Each event type maps to a set of handlers here, whereas producers allow one per type.
		@Override
		public Map<Class<?>, Set<EventHandler>> findAllSubscribers(Object listener) {
			return AnnotatedHandlerFinder.findAllSubscribers(listener);
		}
	};

	/** Creates producers for all {@link Produce} annotated methods on the specified listener. */
	Map<Class<?>, EventProducer> findAllProducers(Object listener);

	/** Creates event handlers for all {@link Subscribe} annotated methods on the specified listener. */
	Map<Class<?>, Set<EventHandler>> findAllSubscribers(Object listener);
}
