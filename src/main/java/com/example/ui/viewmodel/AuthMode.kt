package com.example.ui.viewmodel

/** Which of the three account forms is currently showing. */
enum class AuthMode { SignIn, SignUp, Reset }
