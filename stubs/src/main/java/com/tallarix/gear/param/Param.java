// Stand-in for the DashBoard gear library: a node of a device's parameter tree (a struct, an array, an integer
// or a string), addressed by its dotted OID. The top-level parameter holds the tree; a located
// parameter reads and writes its node in that tree.
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Param<T> {

	public enum UpdateType { Report, SetResponse }

	private final Device device;
	private final Param<?> root;
	private final List<String> path;
	private final ObjectID oid;
	/** The tree below a top-level parameter; unused in a located one. */
	private Object tree;

	protected Param(Device device, Param<?> root, List<String> path, String oid, Object tree) {
		this.device = device;
		this.root = root == null ? this : root;
		this.path = path;
		this.oid = new ObjectID(oid);
		this.tree = tree;
	}

	/** A top-level parameter holding the value tree given. */
	public static Param<?> create(Device device, String oid, Object value) {
		return make(device, null, Collections.emptyList(), oid, normalize(value));
	}

	/** The parameter of the node below the top-level one along the path, or null when there is none. */
	public static Param<?> locate(Device device, Param<?> root, List<String> path) {
		synchronized (device.getTreeLock()) {
			Object node = walk(root.tree, path, path.size());
			if (node == null) {
				return null;
			}
			return make(device, root, path, root.oid.getStrOID() + "." + String.join(".", path), null);
		}
	}

	private static Param<?> make(Device device, Param<?> root, List<String> path, String oid, Object tree) {
		Object node = root == null ? tree : walk(root.tree, path, path.size());
		Class<?> kind = kindOf(node instanceof List ? firstOf((List<?>) node) : node);
		if (kind == Integer.class) {
			return new ParamInt(device, root, path, oid, tree);
		} else if (kind == String.class) {
			return new ParamString(device, root, path, oid, tree);
		}
		return new Param<Object>(device, root, path, oid, tree);
	}

	public ObjectID getOid() {
		return oid;
	}

	/** The elements of an array parameter, or its one value. */
	public Object[] getValue() {
		synchronized (device.getTreeLock()) {
			Object node = node();
			if (node instanceof List) {
				return ((List<?>) node).toArray();
			}
			return new Object[] { node };
		}
	}

	public Object getValue(int index) {
		Object[] values = getValue();
		return index >= 0 && index < values.length ? values[index] : null;
	}

	public int getElementCount() {
		return getValue().length;
	}

	public boolean isArrayParameter() {
		synchronized (device.getTreeLock()) {
			return node() instanceof List;
		}
	}

	/** Sets a single value, all elements of an array or a whole struct. */
	public void setValue(Object source, Object value, UpdateType type) throws ParameterEncodingException {
		synchronized (device.getTreeLock()) {
			Object node = node();
			Object newNode;
			if (node instanceof List) {
				List<Object> list = new ArrayList<>();
				for (Object e : elements(value)) {
					list.add(convert(e));
				}
				newNode = list;
			} else {
				Object[] values = elements(value);
				if (values.length == 0) {
					throw new ParameterEncodingException("no value for " + oid);
				}
				newNode = convert(values[0]);
			}
			replace(newNode);
		}
		device.fireParamChanged(this, type);
	}

	/** Sets one element of an array; an array given keeps only its element at the index. */
	@SuppressWarnings("unchecked")
	public void setValue(Object source, Object value, int index, UpdateType type) throws ParameterEncodingException {
		synchronized (device.getTreeLock()) {
			Object node = node();
			if (!(node instanceof List)) {
				if (index != 0) {
					throw new ParameterEncodingException(oid + " has no element " + index);
				}
				replace(convert(elements(value)[0]));
			} else {
				List<Object> list = (List<Object>) node;
				Object element = value;
				if (getKind() != null && (value instanceof Object[] || value instanceof Collection)) {
					Object[] values = elements(value);
					if (index < 0 || index >= values.length) {
						throw new ParameterEncodingException(oid + " has no element " + index);
					}
					element = values[index];
				}
				if (index < 0) {
					throw new ParameterEncodingException(oid + " has no element " + index);
				}
				while (list.size() <= index) {
					list.add(null);
				}
				list.set(index, convert(element));
			}
		}
		device.fireParamChanged(this, type);
	}

	public Constraint getConstraint() {
		return device.getConstraint(oid.getStrOID());
	}

	public void replaceConstraint(Constraint oldConstraint, Constraint newConstraint) {
		device.putConstraint(oid.getStrOID(), newConstraint);
	}

	public void putConfigProperty(String key, String value) {
		device.putConfigProperty(oid.getStrOID(), key, value);
	}

	/** Integer or String for typed parameters, null for structs and untyped arrays. */
	protected Class<?> getKind() {
		return null;
	}

	@Override
	public String toString() {
		return oid + "=" + Arrays.deepToString(getValue());
	}

	private Object node() {
		return root == this ? tree : walk(root.tree, path, path.size());
	}

	@SuppressWarnings("unchecked")
	private void replace(Object newNode) {
		if (root == this) {
			tree = newNode;
			return;
		}
		Object parent = walk(root.tree, path, path.size() - 1);
		String last = path.get(path.size() - 1);
		if (parent instanceof Map) {
			((Map<String, Object>) parent).put(last, newNode);
		} else if (parent instanceof List) {
			((List<Object>) parent).set(Integer.parseInt(last), newNode);
		}
	}

	private Object convert(Object value) throws ParameterEncodingException {
		Class<?> kind = getKind();
		if (kind == Integer.class) {
			if (value instanceof Number) {
				return ((Number) value).intValue();
			} else if (value instanceof Boolean) {
				return ((Boolean) value) ? 1 : 0;
			} else if (value instanceof String) {
				try {
					return Integer.parseInt(((String) value).trim());
				} catch (NumberFormatException e) {
					throw new ParameterEncodingException("not an integer for " + oid + ": " + value);
				}
			}
			throw new ParameterEncodingException("not an integer for " + oid + ": " + value);
		} else if (kind == String.class) {
			if (value instanceof String || value instanceof Number || value instanceof Boolean) {
				return String.valueOf(value);
			}
			throw new ParameterEncodingException("not a string for " + oid + ": " + value);
		}
		return normalize(value);
	}

	private static Object walk(Object node, List<String> path, int length) {
		for (int i = 0; i < length && node != null; i++) {
			String part = path.get(i);
			if (node instanceof Map) {
				node = ((Map<?, ?>) node).get(part);
			} else if (node instanceof List) {
				List<?> list = (List<?>) node;
				try {
					int index = Integer.parseInt(part);
					node = index >= 0 && index < list.size() ? list.get(index) : null;
				} catch (NumberFormatException e) {
					return null;
				}
			} else {
				return null;
			}
		}
		return node;
	}

	private static Object firstOf(List<?> list) {
		for (Object o : list) {
			if (o != null) {
				return o;
			}
		}
		return null;
	}

	private static Class<?> kindOf(Object value) {
		if (value instanceof Number || value instanceof Boolean) {
			return Integer.class;
		} else if (value instanceof String) {
			return String.class;
		}
		return null;
	}

	private static Object[] elements(Object value) {
		if (value instanceof Object[]) {
			return (Object[]) value;
		} else if (value instanceof Collection) {
			return ((Collection<?>) value).toArray();
		}
		return new Object[] { value };
	}

	/** Arrays and collections become lists and maps keep their order, all the way down. */
	private static Object normalize(Object value) {
		if (value instanceof Object[] || value instanceof Collection) {
			List<Object> list = new ArrayList<>();
			for (Object e : elements(value)) {
				list.add(normalize(e));
			}
			return list;
		} else if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				map.put(String.valueOf(e.getKey()), normalize(e.getValue()));
			}
			return map;
		}
		return value;
	}
}
