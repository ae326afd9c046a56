package com.norlazo.clientLibrary.JSONParsers;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class used to build request strategy from exclusion strategy.
 * Only used in the case where there are fields that will send over data we don't need
 * NOTE(USE ONLY ANNOTATION-WILL NOT WORK WITHOUT IT!):
 * Fields carrying the SkipSerialization annotation are skipped from serialization.
 *
 */
public class CarmelRequestStrategy implements ExclusionStrategy {
	/**
	 * Marks a field to be skipped from serialization.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.FIELD })
	public static @interface SkipSerialization {
	}

	/**
	 * Fields are skipped only when they carry SkipSerialization. Every other field is serialized.
	 */
	@Override
	public boolean shouldSkipField(FieldAttributes field) {

		return (field.getAnnotation(SkipSerialization.class) != null);
	}

	/**
	 * No whole type is ever excluded; exclusion happens only field by field.
	 */
	@Override
	public boolean shouldSkipClass(Class<?> classObject) {

		return false;
	}
}
