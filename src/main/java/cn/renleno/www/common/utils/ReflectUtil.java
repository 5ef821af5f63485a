/*
 * Finds a field or method by name in a class and then in each superclass, and reads or invokes it
 * reflectively; it also builds objects from a class name and a constructor signature. Methods
 * match on name alone, so parameter types are ignored and the first declared match wins.
 */
package cn.renleno.www.common.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    /**
     * Reads fieldName from object, searching tmpClass first and then each superclass; pass null as
     * object for a static field. If no class declares the field, field stays null and the
     * resulting exception is caught, so null is returned.
     */
    public static Object getObject(Class tmpClass, Object object,
                                   String fieldName) {
        Object obj = null;
        Field field = null;

        // 从当前类向父类逐级查找，找到第一个同名字段即停止
        while (null != tmpClass) {
            try {
                Field[] fields = tmpClass.getDeclaredFields();
                for (Field tmpField : fields) {
                    if (tmpField.getName().equals(fieldName)) {
                        field = tmpField;
                        break;
                    }
                }
                if (null != field) {
                    break;
                }
                tmpClass = tmpClass.getSuperclass();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            field.setAccessible(true);
            obj = field.get(object);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Search starts at the runtime class of object. With overloads, the pick depends on
     * getDeclaredMethods order, which is unspecified. A name with no match leaves targetMethod
     * null, so invoke throws NullPointerException.
     */
    public static Object invoke(Object object, String methodName, Object... args)
            throws InvocationTargetException, IllegalAccessException {
        Method targetMethod = null;
        Class tmpClass = object.getClass();
        while (null != tmpClass) {
            Method[] methods = tmpClass.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    targetMethod = method;
                    break;
                }
            }
            if (null != targetMethod) {
                break;
            }
            tmpClass = tmpClass.getSuperclass();
        }
        return targetMethod.invoke(object, args);
    }

    /**
     * Runs the same search from tmpClass but invokes with a null receiver, so only static methods
     * can succeed.
     */
    public static Object invoke(Class tmpClass, String methodName,
                                Object... args) throws InvocationTargetException,
            IllegalAccessException {
        Method targetMethod = null;
        while (null != tmpClass) {
            Method[] methods = tmpClass.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    targetMethod = method;
                    break;
                }
            }
            if (null != targetMethod) {
                break;
            }
            tmpClass = tmpClass.getSuperclass();
        }
        return targetMethod.invoke(null, args);
    }

    /**
     * Returns null after printing the trace if the class, a public constructor matching
     * parameterTypes, or the construction fails.
     */
    public static Object newInstance(String className, Class<?>[] parameterTypes, Object[] args) {
        Object obj = null;
        try {
            Class<?> clazz = Class.forName(className);
            //当parameterTypes为null时匹配无参构造函数。
            Constructor<?> con = clazz.getConstructor(parameterTypes);
            obj = con.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
