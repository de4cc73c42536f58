/*
 * Picks one RemoteServer per call in round robin order by url, keeping the rotation and the set of
 * servers already tried per thread. Each selection sorts the given servers into a ring and starts
 * just after the server this thread last received. It skips servers marked as used since the last
 * release. The handler in ServerRegistryImpl marks servers before each call and releases them
 * afterwards.
 */
package cern.accsoft.logging.core.rmi;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.util.CollectionUtils;

/**
 * Selects service implementations based on server availability. Simple strategy: round robin.
 *
 *
 */
public class SimpleServerScheduler implements ServerScheduler {

	/**
	 * Sorting by url gives every snapshot the same ring order, whatever order the source set
	 * iterates in.
	 */
	private static final Comparator<RemoteServer> SERVERS_COMPARATOR = new Comparator<RemoteServer>() {
		public int compare(final RemoteServer s1, final RemoteServer s2) {
			return s1.getUrl().compareTo(s2.getUrl());
		}
	};

	/**
	 * Kept per thread, so concurrent callers neither share a rotation nor see each other's marks.
	 */
	private final ThreadLocal<Set<RemoteServer>> alreadyUsed = new ThreadLocal<Set<RemoteServer>>();
	private final ThreadLocal<RemoteServer> recentlyUsed = new ThreadLocal<RemoteServer>();

	/**
	 * {@inheritDoc} 
	 */
	@SuppressWarnings("unchecked")
	public <T extends BusinessService> T getServiceFrom(final Set<RemoteServer> servers, final Class<T> clazz) {
		if (CollectionUtils.isEmpty(servers)) {
			throw new IllegalArgumentException("No servers defined for class [" + clazz.getCanonicalName() + "]");
		}
		RemoteServer next = getNextServerFrom(servers);
		return (T) next.getServiceFor(clazz);
	}

	private RemoteServer getNextServerFrom(final Set<RemoteServer> servers) {
		Set<RemoteServer> snapshot = new TreeSet<RemoteServer>(SERVERS_COMPARATOR);
		snapshot.addAll(servers);
		CyclicBuffer<RemoteServer> buffer = new CyclicBuffer<RemoteServer>(snapshot);
		RemoteServer next = getNextServerFrom(buffer, recentlyUsed.get());
		recentlyUsed.set(next);
		return next;
	}

	private RemoteServer getNextServerFrom(final CyclicBuffer<RemoteServer> buffer, final RemoteServer current) {
		if (current == null) {
			// With no history on this thread, the server with the smallest url is returned without
			// checking alreadyUsed.
			return buffer.head.value;
		}

		CyclicBuffer.Node<RemoteServer> recent = buffer.getNodeFor(current);
		// the recently used server may not serve this class
		if (recent == null) {
			return buffer.head.value;
		}
		// The walk starts after recent and ends with recent itself. For the ring A, B, C with
		// recent B, it checks C, then A, then B.
		CyclicBuffer.Node<RemoteServer> tmp = recent.next;
		do {
			RemoteServer next = tmp.value;
			if (checkServer(next)) {
				return next;
			}
			tmp = tmp.next;
		} while (tmp != recent.next);

		// Reached only when every server in the ring is marked as used.
		throw new NoServersFoundException();
	}

	private boolean checkServer(final RemoteServer next) {
		if (next == null) {
			return false;
		}

		if (alreadyUsed.get() == null) {
			return true;
		}

		return !alreadyUsed.get().contains(next);
	}

	/**
	 * {@inheritDoc}
	 */
	public void markServerAsUsed(final RemoteServer server) {
		if (alreadyUsed.get() == null) {
			alreadyUsed.set(new HashSet<RemoteServer>());
		}
		alreadyUsed.get().add(server);
	}

	/**
	 * {@inheritDoc}
	 */
	public void releaseCurrentlyUsedServers() {
		// Dropping the set rather than clearing it lets checkServer accept any server until the
		// next mark.
		alreadyUsed.set(null);
	}

	static class NoServersFoundException extends RuntimeException {

        private static final long serialVersionUID = 1084256439096526897L;
	}

	private static class CyclicBuffer<T> {

		private final Node<T> head;
		private final Node<T> tail;

		private CyclicBuffer(final Set<T> values) {
			if (CollectionUtils.isEmpty(values)) {
				throw new IllegalArgumentException("Values must not be empty");
			}
			Iterator<T> iter = values.iterator();
			head = new Node<T>(iter.next());
			Node<T> tmp = head;
			while (iter.hasNext()) {
				tmp.next = new Node<T>(iter.next());
				tmp = tmp.next;
			}
			tail = tmp;
			// Closes the ring. A single value links to itself, so the walks above stop after one
			// node.
			tail.next = head;
		}

		private Node<T> getNodeFor(final T value) {
			Node<T> tmp = head;
			do {
				if (tmp.value.equals(value)) {
					return tmp;
				}
				tmp = tmp.next;
			} while (tmp != head);
			return null;
		}

		private static class Node<T> {
			private final T value;
			private Node<T> next;

			private Node(final T value) {
				this.value = value;
			}
		}
	}

}
