package it.alessio.Utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

// TextWatcher che a ogni modifica passa il campo e il suo testo a validate
public abstract class TextValidator implements TextWatcher {

	private final EditText editText;

	public TextValidator(EditText editText) {
		this.editText = editText;
	}

	public abstract void validate(EditText editText, String text);

	@Override
	public void afterTextChanged(Editable s) {
		validate(editText, editText.getText().toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
