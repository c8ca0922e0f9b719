package com.dralatec.traceback.webview;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes which fields of a class a field search should return.
 */
public final class FieldSearchDefinition implements FieldDefinition {

	/**
	 * Builder class to create a {@link FieldSearchDefinition} objects.
	 */
	public static final class Builder implements FieldDefinitionBuilder {
		
		private FieldSearchDefinition definition;
		
		public Builder() {
			definition = new FieldSearchDefinition();
		}

		@Override
		public FieldDefinitionBuilder setTypeToFind(Class typeToFind) {
			definition.typeToFind = typeToFind;
			
			return this;
		}

		@Override
		public FieldDefinitionBuilder skipFields(int skipFields) {
			definition.skipFieldCount = skipFields;
			
			return this;
		}
		
		@Override
		public FieldDefinitionBuilder searchForExactType(boolean exactType) {
			definition.exactType = exactType;
			
			return this;
		}
		
		@Override
		public FieldDefinitionBuilder addModifiersToInclude(int modifier) {
			definition.includeModifiers |= modifier;
			
			return this;
		}
		
		@Override
		public FieldDefinitionBuilder addModifiersToExclude(int modifier) {
			definition.excludeModifiers |= modifier;
			
			return this;
		}
		
		@Override
		public FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass) {
			definition.searchSuperclass = searchInSuperclass;
			definition.superLevelLimit = -1;
			
			return this;
		}
		
		@Override
		public FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass, int superLevelLimit) {
			definition.searchSuperclass = searchInSuperclass;
			definition.superLevelLimit = superLevelLimit;
			
			return this;
		}
		
		@Override
		public FieldDefinitionBuilder addTypeToIgnore(Class ignoredType) {
			definition.typesToIgnore.add(ignoredType);
			
			return this;
		}
		
		@Override
		public FieldDefinitionBuilder reset() {
			definition.reset();
			
			return this;
		}
		
		@Override
		public FieldDefinition build() {
			return definition;
		}
	}
	
	/**
	 * The type to search or null if all the fields in the relevant classes should be returned.
	 */
	private Class typeToFind;
	
	/**
	 * The number of fields to skip over. (After an applicable field has been found.)
	 */
	private int skipFieldCount;
	
	/**
	 * Specifies whether the type found should be the exact type to search or not.
	 */
	private boolean exactType;
	
	/**
	 * Specifies what bitwise modifiers a field should have to match.
	 */
	private int includeModifiers;
	
	/**
	 * Specifies what bitwise modifiers exclude a field.
	 */
	private int excludeModifiers;
	
	/**
	 * Specifies whether or not to search in the superclass as well.
	 */
	private boolean searchSuperclass;
	
	/**
	 * The number of superclass levels to search, -1 for no limit.
	 */
	private int superLevelLimit;
	
	/**
	 * A list of types to completely ignore.
	 */
	private List<Class> typesToIgnore;

	/**
	 * Creates a new {@link FieldSearchDefinition} with default values which doesn't ignore any types.
	 */
	public FieldSearchDefinition() {
		typesToIgnore = new ArrayList<Class>();
		
		reset();
	}
	
	/**
	 * Resets this class so it can be reused.
	 */
	final void reset() {
		this.typeToFind = null;
		this.skipFieldCount = 0;
		this.exactType = true;					// Default behavior
		this.includeModifiers = 0;
		this.excludeModifiers = 0;
		this.searchSuperclass = false;
		this.superLevelLimit = 0;
		
		typesToIgnore.clear();
	}
	
	/**
	 * Resets this class with a set of new parameter so that it can be reused.
	 */
	public void configure(Class typeToFind, int skipFields, boolean exactType, int includeModifiers, int excludeModifiers,
			boolean searchInSuperclass, int superLevelLimit) {
		reset();
		
		this.typeToFind = typeToFind;
		this.skipFieldCount = skipFields;
		this.exactType = exactType;
		this.includeModifiers = includeModifiers;
		this.excludeModifiers = excludeModifiers;
		this.searchSuperclass = searchInSuperclass;
		this.superLevelLimit = superLevelLimit;
	}
	
	@Override
	public Class getTypeToFind() {
		return typeToFind;
	}
	
	@Override
	public int getSkipFields() {
		return skipFieldCount;
	}
	
	@Override
	public boolean shouldSearchForExactType() {
		return exactType;
	}
	
	@Override
	public int getModifiersToInclude() {
		return includeModifiers;
	}
	
	@Override
	public int getModifiersToExclude() {
		return excludeModifiers;
	}

	@Override
	public boolean shouldSearchInSuperclass() {
		return searchSuperclass;
	}
	
	@Override
	public int getSuperLevelLimit() {
		return superLevelLimit;
	}
	
	@Override
	public List<Class> getTypesToIgnore() {
		return typesToIgnore;
	}
}
