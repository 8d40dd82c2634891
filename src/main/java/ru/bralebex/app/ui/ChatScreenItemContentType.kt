package ru.bralebex.app.ui
