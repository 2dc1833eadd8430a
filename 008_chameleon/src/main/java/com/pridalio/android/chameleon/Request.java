package com.pridalio.android.chameleon;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class Request {

	public long _feed;
	Message _message;
	Socket _socket;
	Message _response;
	ResumeWrapper _updater;

	public Request(int id, Message msg, Socket sock) {
		_feed = Skin.createFeed(id, 0, (msg != null) ? msg._record : Skin.NIL, (sock != null) ? sock._socket : Skin.NIL);
	}

	public Request(long feed) {
		_feed = feed;
	}

	public Request() {
		_feed = Skin.NIL;
	}

	public void dispose() {
		// Once _feed is NIL, later calls, including the one from finalize, do nothing.
		if (_feed == Skin.NIL) {
			return;
		}
		if (_updater != null) {
			_updater.dispose();
		}
		_updater = null;
		if (_message != null) {
			_message.dispose();
		}
		_message = null;
		if (_socket != null) {
			_socket.dispose();
		}
		_socket = null;
		if (_response != null) {
			_response.dispose();
		}
		_response = null;
		// Owned objects are released before the feed itself. The static call helpers pass false
		// instead.
		Skin.deleteFeed(_feed, true);
		_feed = Skin.NIL;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	/**
	 * Copies the message and socket out of the feed only once. A NIL record or socket leaves its
	 * field null, so this may return null.
	 */
	public Message getMessage() {
		if (_message == null) {
			Message msg = new Message();
			Socket sock = new Socket(Skin.NIL);
			Skin.copyFeedMessage(_feed, msg, sock);
			if (msg._record != Skin.NIL) {
				_message = msg;
			}
			if (sock._socket != Skin.NIL) {
				_socket = sock;
			}
		}
		return _message;
	}

	public Socket getSocket() {
		if (_socket == null) {
			// If _message is already cached, getMessage copies nothing, so the socket stays null.
			getMessage();
		}
		return _socket;
	}

	// server handler

	public interface RequestHandler {
		public int onRequest(Request req);
	}

	public static void registerHandler(int id, RequestHandler handler) {
	}

	/**
	 * Runs native requests through a method found by name on cls, with one cls instance per feed
	 * made by its public no-arg constructor. At most 8 requests can be pending at once.
	 */
	static class RequestWrapper {

		Constructor<?> _factory;
		Method _method;
		Request[] _requests = new Request[8];

		public RequestWrapper(Class<?> cls, String name) {
			try {
				// Without a public no-arg constructor both fields stay null, and every onRequest
				// ends in the catch and returns -1.
				_factory = cls.getConstructor();
				for (Method method : cls.getMethods()) {
					// The first public method with this name wins, and overloads are not told
					// apart.
					if (method.getName().equals(name)) {
						_method = method;
						break;
					}
				}
			}
			catch (NoSuchMethodException ex) {
				_factory = null;
				_method = null;
			}
		}

		public int onRequest(long feed) {
			int index;
			// look for a pending request whose feed matches; otherwise take a free slot
			for (index = 0; index < _requests.length; index++) {
				// A result of 0 from equalObject counts as the same feed.
				if (_requests[index] != null && Skin.equalObject(_requests[index]._feed, new long[] { feed }) == 0) {
					break;
				}
			}
			Request req;
			Object result;
			try {
				if (index < _requests.length) {
					req = _requests[index];
				}
				else {
					for (index = 0; index < _requests.length; index++) {
						if (_requests[index] == null) {
							break;
						}
					}
					if (index >= _requests.length) {
						// All 8 slots are pending, so the feed is refused.
						return -1;
					}
					req = (Request) _factory.newInstance();
					// The new feed is created as a child of the incoming native feed.
					req._feed = Skin.createFeed(0, feed, Skin.NIL, Skin.NIL);
					_requests[index] = req;
				}
				Message msg = req.getMessage();
				Class<?>[] types = _method.getParameterTypes();
				Object[] params = new Object[types.length];
				for (int i = 0; i < params.length; i++) {
					// Arguments are filled by position from message fields 0..n-1 with no type
					// check. A mismatch makes invoke throw, and the call returns -1.
					params[i] = msg.getData(i);
				}
				result = _method.invoke(req, params);
			}
			catch (Exception ex) {
				Skin.log("RequestWrapper.onRequest,error," + ex.toString());
				return -1;
			}
			// A void method keeps its request in the slot until it has called respond, so a later
			// call for the same feed reuses that instance. A non-void method answers with its
			// result in field 0 and frees the slot. A null result leaves the request pending.
			if (_method.getReturnType() == void.class || _method.getReturnType() == Void.class) {
				if (req._response != null) {
					req.dispose();
					_requests[index] = null;
				}
			}
			else if (result != null) {
				Message rsp = new Message();
				rsp.setData(0, result);
				req.respond(rsp);
				req.dispose();
				_requests[index] = null;
			}
			return 0;
		}
	}

	public static void register(Class<?> cls, String name) {
		// The feed id comes from the class's simple name, so renaming the class changes the feed
		// it serves.
		Skin.registerFeed(new Consts(cls.getSimpleName()).get(), new RequestWrapper(cls, name));
	}

	static class ResumeWrapper {

		Request _request;
		int _self = -1;
		public RequestHandler _handler;

		public ResumeWrapper(Request req, RequestHandler handler) {
			_request = req;
			_handler = handler;
		}

		public void dispose() {
			Skin.clearShell(_request.getMessage()._record, _self, Skin.SHELL_OBJECT);
		}

		public int onResume(long feed) {
			return _handler.onRequest(_request);
		}
	}

	/**
	 * Only the first call registers with the native feed. Later calls only swap the handler.
	 */
	public void resume(RequestHandler handler) {
		if (_updater == null) {
			_updater = new ResumeWrapper(this, handler);
			Skin.resumeFeed(_feed, _updater);
		}
		else {
			_updater._handler = handler;
		}
	}

	// client caller

	public void call(Message msg) {
		Skin.startFeed(_feed, msg._record);
	}

	public static void call(int id, Message msg, Socket sock) {
		Request req = new Request(id, msg, sock);
		req.call(msg);
		// The temporary feed is deleted and set to NIL, so disposing or finalizing req does
		// nothing. The caller keeps ownership of msg and sock.
		Skin.deleteFeed(req._feed, false);
		req._feed = Skin.NIL;
	}

	public static void call(int id, Message msg) {
		call(id, msg, null);
	}

	/**
	 * Packs params into msg. A lone leading Message hands its record to msg and is set to NIL so
	 * the record is not disposed twice. A trailing Socket is sent as the socket, not stored as
	 * data. Example: wrap(id, msg, "a", 5, sock) stores "a" at 0 and 5 at 1, then sends sock.
	 */
	public static void wrap(int id, Message msg, Object... params) {
		Socket sock = null;
		switch (params.length) {
		case 0:
			break;
		case 1:
			if (params[0] instanceof Message) {
				msg.dispose();
				msg._record = ((Message) params[0])._record;
				((Message) params[0])._record = Skin.NIL;
			}
			else if (params[0] instanceof Socket) {
			}
			else {
				msg.setData(0, params[0]);
			}
			break;
		case 2:
			if (params[0] instanceof Message && params[1] instanceof Socket) {
				msg.dispose();
				msg._record = ((Message) params[0])._record;
				((Message) params[0])._record = Skin.NIL;
				sock = (Socket) params[1];
			}
			else if (params[1] instanceof Socket) {
				msg.setData(0, params[0]);
				sock = (Socket) params[1];
			}
			else {
				msg.setData(0, params[0]);
				msg.setData(1, params[1]);
			}
			break;
		default:
			int i;
			for (i = 0; i < params.length - 1; i++) {
				msg.setData(i, params[i]);
			}
			if (params[i] instanceof Socket) {
				sock = (Socket) params[i];
			}
			else {
				msg.setData(i, params[i]);
			}
			break;
		}
		call(id, msg, sock);
	}

	public static Object wrap(int id, Object... params) {
		Message msg = new Message();
		wrap(id, msg, params);
		Object result = msg.getData(0);
		msg.dispose();
		return result;
	}

	public static Object wrap(Class<?> cls, Object... params) {
		return wrap((new Consts(cls.getSimpleName())).get(), params);
	}

	public interface ResponseHandler {
		public int onResponse(Message msg);
	}

	static class ResponseWrapper {

		Object _callback;

		ResponseWrapper(Object callback) {
			_callback = callback;
		}

		public int onResponse(long rsp) {
			Message msg = new Message(rsp);
			if (_callback instanceof ResponseHandler) {
				int r = ((ResponseHandler) _callback).onResponse(msg);
				msg.detach();
				return r;
			}
			// A callback that is not a ResponseHandler is called through its first declared
			// method. getDeclaredMethods has no fixed order, so such a class should declare
			// exactly one method.
			Method method = _callback.getClass().getDeclaredMethods()[0];
			Class<?>[] types = method.getParameterTypes();
			Object[] params = new Object[types.length];
			Object result = null;
			// A single Message parameter receives the whole reply. Otherwise fields are spread by
			// position.
			if (types.length == 1 && types[0].equals(Message.class)) {
				params[0] = msg;
			}
			else {
				for (int i = 0; i < params.length; i++) {
					params[i] = msg.getData(i);
				}
			}
			try {
				result = method.invoke(_callback, params);
			}
			catch (Exception ex) {
				Skin.log("ResponseWrapper.onResponse,error," + ex.toString());
			}
			msg.detach();
			// Only an Integer result is passed back. Anything else, including a failed invoke,
			// gives 0.
			if (result != null && result instanceof Integer) {
				return (Integer) result;
			}
			return 0;
		}
	}

	public int asyncCall(ResponseHandler handler) {
		Skin.watchReply(_feed, new ResponseWrapper(handler));
		return Skin.startFeed(_feed, Skin.NIL);
	}

	public static int asyncCall(int id, Message msg, Socket sock, ResponseHandler handler) {
		Request req = new Request(id, msg, sock);
		int number = req.asyncCall(handler);
		Skin.deleteFeed(req._feed, false);
		req._feed = Skin.NIL;
		return number;
	}

	public static int asyncWrap(int id, Object param, Object callback) {
		Message msg = new Message();
		Request req = new Request(id, msg, null);
		msg.setData(0, param);
		msg.dispose();
		Skin.watchReply(req._feed, new ResponseWrapper(callback));
		Skin.startFeed(req._feed, Skin.NIL);
		Skin.deleteFeed(req._feed, false);
		req._feed = Skin.NIL;
		return 0;
	}

	public static int asyncWrap(Class<?> cls, Object param, Object callback) {
		return asyncWrap((new Consts(cls.getSimpleName())).get(), param, callback);
	}

	public void respond(Message msg) {
		Skin.replyFeed(_feed, msg._record);
		// The response is kept so dispose releases it, and so RequestWrapper can see that a void
		// handler has answered.
		_response = msg;
	}

	// extra controller

	public static boolean updateAll() {
		return Skin.updateAllFeeds(0) == 0;
	}

	public static boolean updateAll(int id) {
		return Skin.updateAllFeeds(id) == 0;
	}

	public static void clearAll() {
		Skin.clearAllFeeds(0);
	}

	public static void clearAll(int id) {
		Skin.clearAllFeeds(id);
	}

	public static void postUpdate() {
		Skin.postUpdateAll();
	}
}
