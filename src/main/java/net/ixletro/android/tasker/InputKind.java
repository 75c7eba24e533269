package net.ixletro.android.tasker;

/**
 * What a text field takes, in the order of the labels of the variable query's input type (hidden
 * array 22).
 */
public enum InputKind
{
	Normal,
	CapWords,
	CapLetters,
	NumericDecimal,
	NumericInteger,
	Password,
	PassCode,
	PhoneNumber
}
