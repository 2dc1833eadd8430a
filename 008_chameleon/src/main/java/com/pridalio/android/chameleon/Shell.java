package com.pridalio.android.chameleon;

import java.util.ArrayList;

/**
 * A Shell owns Vars that index into _stack. dispose removes every registered Var's entry.
 */
public class Shell {

	Message _stack;

	protected Shell(Message stack) {
		_stack = stack;
	}

	public void dispose() {
		@SuppressWarnings("unchecked")
		ArrayList<Shell.Var> vars = (ArrayList<Shell.Var>) _vars.clone();
		for (Shell.Var v : vars) {
			v.dispose();
		}
	}

	public static class Var {

		Shell _shell;
		int _pointer;

		public Var(Shell shell, int ptr) {
			_shell = shell;
			_pointer = ptr;
			if (_shell != null) {
				_shell._vars.add(this);
			}
		}

		public void dispose() {
			if (!isNull() && _shell != null) {
				_shell._stack.removeAt(_pointer);
			}
			_pointer = -1;
			if (_shell != null) {
				_shell._vars.remove(this);
			}
		}

		public boolean isNull() {
			return _pointer < 0;
		}

		public Var get(String name) {
			throw new UnsupportedOperationException();
		}

		public void set(String name, Object value) {
			throw new UnsupportedOperationException();
		}

		public Var call(String name, Object... params) {
			throw new UnsupportedOperationException();
		}

		public int intValue() {
			return _shell._stack.getInteger(_pointer);
		}

		/**
		 * The shared null Var has no shell, so it is never registered and disposing it only resets
		 * its pointer.
		 */
		public static Var _null = new Var(null, -1);
	}

	ArrayList<Var> _vars = new ArrayList<Var>();

	Var newString(String name) {
		return new Var(this, _stack.addString(name));
	}

	public static Var getNull() {
		return Var._null;
	}
}
